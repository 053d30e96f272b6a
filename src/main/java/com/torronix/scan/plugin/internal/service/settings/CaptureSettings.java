package com.torronix.scan.plugin.internal.service.settings;

/**
 * What the build scan captures, once the environment, the DSL and the defaults are combined.
 */
public interface CaptureSettings {

    /**
     * Each method answers only whether capture is on, not which source decided it.
     */
    boolean isFileFingerprintsEnabled();

    boolean isBuildLoggingEnabled();

    boolean isTestLoggingEnabled();

    boolean isArtifactTransformsEnabled();

    boolean isResourceUsageEnabled();
}
