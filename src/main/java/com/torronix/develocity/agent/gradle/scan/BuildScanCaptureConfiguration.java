package com.torronix.develocity.agent.gradle.scan;

import org.gradle.api.provider.Property;

/**
 * What a build scan captures; an unset property takes the plugin's default.
 */
public interface BuildScanCaptureConfiguration {

    /**
     * Each flag turns one kind of capture on or off; an unset flag takes the default.
     */
    Property<Boolean> getFileFingerprints();

    Property<Boolean> getBuildLogging();

    Property<Boolean> getTestLogging();

    Property<Boolean> getArtifactTransforms();

    Property<Boolean> getResourceUsage();
}
