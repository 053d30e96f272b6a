package com.torronix.enterprise.testacceleration.client.selection;

/**
 * Asks a server which tests of a task are to run.
 */
public interface PredictiveTestSelectionService {

    /**
     * Whether the relevant tests are selected or those left out before.
     */
    enum SelectionMode {
        RELEVANT_TESTS, REMAINING_TESTS
    }

    /**
     * How many tests a selection keeps.
     */
    enum SelectionProfile {
        CONSERVATIVE("Conservative"), STANDARD("Standard"), FAST("Fast");

        private final String displayName;

        SelectionProfile(String displayName) {
            this.displayName = displayName;
        }

        public String getDisplayName() {
            return displayName;
        }
    }
}
