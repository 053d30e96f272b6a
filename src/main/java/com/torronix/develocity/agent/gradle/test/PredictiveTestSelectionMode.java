package com.torronix.develocity.agent.gradle.test;

/**
 * Whether predictive test selection selects the relevant tests or those it left out before.
 */
public enum PredictiveTestSelectionMode {
    /**
     * REMAINING_TESTS runs the tests that an earlier RELEVANT_TESTS run left out.
     */
    RELEVANT_TESTS, REMAINING_TESTS
}
