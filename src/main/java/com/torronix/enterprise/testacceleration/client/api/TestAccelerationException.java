package com.torronix.enterprise.testacceleration.client.api;

/**
 * Test acceleration of a task failed.
 */
public class TestAccelerationException extends RuntimeException {

    public TestAccelerationException(String message) {
        super(message);
    }

    public TestAccelerationException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * The throwable itself when it is one, else a wrapper with its message.
     */
    public static TestAccelerationException wrap(Throwable throwable) {
        // An existing TestAccelerationException is returned as is, not wrapped again.
        if (throwable instanceof TestAccelerationException) {
            return (TestAccelerationException) throwable;
        }
        // A throwable without a message falls back to toString, which names its class. The
        // original is kept as the cause.
        return new TestAccelerationException(throwable.getMessage() == null ? throwable.toString() : throwable.getMessage(), throwable);
    }
}
