package com.torronix.enterprise.testacceleration.client.executor;

/**
 * Executors did not report ready in time.
 */
public class TimeoutExceededException extends RuntimeException {

    /**
     * The message carries all the detail, since no cause is attached.
     */
    public TimeoutExceededException(String message) {
        super(message);
    }
}
