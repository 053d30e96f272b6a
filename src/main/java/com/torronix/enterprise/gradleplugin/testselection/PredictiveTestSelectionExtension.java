package com.torronix.enterprise.gradleplugin.testselection;

import com.torronix.develocity.agent.gradle.test.PredictiveTestSelectionConfiguration;

/**
 * The legacy {@code predictiveSelection} extension of a Test task;
 * {@code develocity.predictiveTestSelection} holds its settings.
 */
public interface PredictiveTestSelectionExtension extends PredictiveTestSelectionConfiguration {
}
