/*
 * Methods that take an Action either configure nested settings or register callbacks, while setter
 * and getter pairs hold plain values.
 */
package com.torronix.scan.plugin;

import org.gradle.api.Action;

/**
 * The legacy {@code buildScan} settings extension; it configures the same settings as {@code develocity.buildScan}.
 */
public interface BuildScanExtension {

    void background(Action<? super BuildScanExtension> action);

    void tag(String tag);

    void value(String name, String value);

    void link(String name, String url);

    /**
     * The callback receives a BuildResult, and a null failure from it means none occurred.
     */
    void buildFinished(Action<? super BuildResult> action);

    void buildScanPublished(Action<? super PublishedBuildScan> action);

    void setTermsOfServiceUrl(String termsOfServiceUrl);

    String getTermsOfServiceUrl();

    void setTermsOfServiceAgree(String agree);

    String getTermsOfServiceAgree();

    void setServer(String server);

    String getServer();

    void setAllowUntrustedServer(boolean allow);

    boolean getAllowUntrustedServer();

    void publishAlways();

    void publishAlwaysIf(boolean condition);

    void publishOnFailure();

    void publishOnFailureIf(boolean condition);

    void setUploadInBackground(boolean uploadInBackground);

    boolean isUploadInBackground();

    /**
     * BuildScanCaptureSettings has its own non-deprecated setTaskInputFiles and isTaskInputFiles
     * pair.
     */
    @Deprecated
    void setCaptureTaskInputFiles(boolean captureTaskInputFiles);

    @Deprecated
    boolean isCaptureTaskInputFiles();

    BuildScanDataObfuscation getObfuscation();

    void obfuscation(Action<? super BuildScanDataObfuscation> action);

    BuildScanCaptureSettings getCapture();

    void capture(Action<? super BuildScanCaptureSettings> action);
}
