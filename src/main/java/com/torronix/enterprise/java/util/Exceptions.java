package com.torronix.enterprise.java.util;

import com.torronix.enterprise.java.error.Rethrow;

/**
 * Rethrows exceptions that a signature does not allow.
 */
public final class Exceptions {

    private Exceptions() {
    }

    /**
     * The exception if it is unchecked, else wrapped in one.
     */
    public static RuntimeException propagate(Exception exception) {
        return Rethrow.unchecked(exception);
    }
}
