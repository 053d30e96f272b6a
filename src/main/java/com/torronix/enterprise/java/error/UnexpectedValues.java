package com.torronix.enterprise.java.error;

/**
 * Failures for values that a switch does not expect.
 */
public final class UnexpectedValues {

    private UnexpectedValues() {
    }

    public static RuntimeException unexpected(Object value) {
        // Returned, not thrown, so a switch branch can end with "throw unexpected(x)".
        return new IllegalStateException("Unexpected value: " + value);
    }
}
