package com.torronix.enterprise.testacceleration.client.api;

/**
 * The selection server answered in a way the client cannot use; all tests run then.
 */
public class TestSelectionException extends RuntimeException {

    /**
     * Unchecked, so it passes through the steps without being declared.
     */
    public TestSelectionException(String message) {
        super(message);
    }
}
