package com.torronix.develocity.agent.gradle.internal.scan;

import com.torronix.develocity.agent.gradle.scan.BuildScanCaptureConfiguration;

/**
 * The capture settings as held by the plugin.
 */
public interface BuildScanCaptureConfigurationInternal extends BuildScanCaptureConfiguration {
}
