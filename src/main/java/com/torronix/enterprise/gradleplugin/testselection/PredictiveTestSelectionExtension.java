package com.torronix.enterprise.gradleplugin.testselection;

/**
 * The legacy {@code predictiveSelection} extension of a Test task;
 * {@code develocity.predictiveTestSelection} holds its settings.
 */
public interface PredictiveTestSelectionExtension {
}
