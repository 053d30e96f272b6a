package com.torronix.enterprise.testacceleration.client.output;

/**
 * Output fragments of sessions could not be merged.
 */
public class OutputMergeException extends RuntimeException {

    /**
     * Unchecked, so merge failures pass up without being declared.
     */
    public OutputMergeException(String message) {
        super(message);
    }

    public OutputMergeException(String message, Throwable cause) {
        super(message, cause);
    }
}
