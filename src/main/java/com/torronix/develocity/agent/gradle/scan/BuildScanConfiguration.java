/*
 * Declares the build scan block: terms-of-use and background-upload properties, methods that add
 * tags, values and links, callbacks for build end and publication, and three nested
 * configurations, each reachable by a getter or by a method taking an Action.
 */
package com.torronix.develocity.agent.gradle.scan;

import org.gradle.api.Action;
import org.gradle.api.provider.Property;

/**
 * The {@code develocity.buildScan} block: custom data, callbacks, publishing, obfuscation and capture.
 */
public interface BuildScanConfiguration {

    Property<String> getTermsOfUseUrl();

    Property<String> getTermsOfUseAgree();

    Property<Boolean> getUploadInBackground();

    /**
     * Runs the action off the build's critical path.
     */
    void background(Action<? super BuildScanConfiguration> action);

    void tag(String tag);

    void value(String name, String value);

    void link(String name, String url);

    void buildFinished(Action<? super BuildResult> action);

    /**
     * The action receives a PublishedBuildScan, which holds the scan's id and URI.
     */
    void buildScanPublished(Action<? super PublishedBuildScan> action);

    BuildScanPublishingConfiguration getPublishing();

    void publishing(Action<? super BuildScanPublishingConfiguration> action);

    BuildScanDataObfuscationConfiguration getObfuscation();

    void obfuscation(Action<? super BuildScanDataObfuscationConfiguration> action);

    BuildScanCaptureConfiguration getCapture();

    void capture(Action<? super BuildScanCaptureConfiguration> action);
}
