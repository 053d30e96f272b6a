package com.torronix.develocity.agent.gradle.internal.test;

import com.torronix.enterprise.gradleplugin.testselection.internal.TestSelectionExtension;

/**
 * Predictive test selection of a Test task, as the plugin reads it.
 */
public interface PredictiveTestSelectionConfigurationInternal extends TestSelectionExtension {
}
