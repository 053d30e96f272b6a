package com.torronix.develocity;

/**
 * A failure of the plugin that is reported to the user as it is, without a stack trace of its own.
 */
public class DevelocityException extends RuntimeException {

    public DevelocityException(String message) {
        super(message);
    }

    /**
     * The cause is kept for the exception chain; the message is still what the user sees.
     */
    public DevelocityException(String message, Throwable cause) {
        super(message, cause);
    }
}
