package com.torronix.enterprise.testacceleration.client.selection;

/**
 * Why predictive test selection cannot run, so that all tests run.
 */
public enum ConfigurationFailure {
    UNSUPPORTED_TEST_TASK("the test task is not supported");

    private final String message;

    ConfigurationFailure(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
