package com.torronix.develocity.agent.gradle.test;

/**
 * How many tests predictive test selection keeps.
 */
public enum PredictiveTestSelectionProfile {
    /**
     * Ordered from the profile that keeps the most tests to the one that keeps the fewest.
     */
    CONSERVATIVE, STANDARD, FAST
}
