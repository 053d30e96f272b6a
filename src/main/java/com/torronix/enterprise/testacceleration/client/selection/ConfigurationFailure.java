/*
 * Enumerates the reasons a predictive test selection is not used, so that every test of the task
 * runs instead. Each constant carries a fixed message, and getMessage returns it unchanged.
 */
package com.torronix.enterprise.testacceleration.client.selection;

/**
 * Why predictive test selection cannot run, so that all tests run.
 */
public enum ConfigurationFailure {
    CLIENT_UNAUTHORIZED("the build is not authorized to use Predictive Test Selection"),
    SERVICE_EXTENSION_DISABLED("Predictive Test Selection is disabled on the server"),
    UNSUPPORTED_CLIENT("the server does not support this version of the plugin"),
    SERVICE_INTERNAL_ERROR("the server could not make a selection"),
    BUILD_AGENT_NETWORK_UNAVAILABLE("the server could not be reached"),
    SERVICE_INSUFFICIENT_CHANGE_HISTORY("the server does not know enough builds of this task yet"),
    SERVICE_UNPROCESSED_EXECUTIONS("the server has not processed the latest builds of this task yet"),
    UNSUPPORTED_TEST_TASK("the test task is not supported"),
    SERVER_NOT_CONFIGURED("no Develocity server is configured");

    /**
     * Each constant's text is a lowercase clause with no final period, set once by the
     * constructor.
     */
    private final String message;

    ConfigurationFailure(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
