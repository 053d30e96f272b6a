/*
 * Pairs of setters and getters, each pair switching one kind of data capture on or off for build
 * scans.
 */
package com.torronix.scan.plugin;

/**
 * Capture switches in the legacy {@code buildScan} API.
 */
public interface BuildScanCaptureSettings {

    void setTaskInputFiles(boolean capture);

    boolean isTaskInputFiles();

    void setBuildLogging(boolean capture);

    boolean isBuildLogging();

    void setTestLogging(boolean capture);

    boolean isTestLogging();

    void setResourceUsage(boolean capture);

    boolean isResourceUsage();
}
