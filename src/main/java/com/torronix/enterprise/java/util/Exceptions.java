package com.torronix.enterprise.java.util;

import com.torronix.enterprise.java.error.Rethrow;

import java.util.function.Predicate;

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

    /**
     * Whether the predicate holds for the exception or for one of its causes of the same type.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Throwable> boolean checkChain(T exception, Predicate<T> predicate) {
        // Walks the causes and stops at the end of the chain or at a throwable that is its own
        // cause.
        for (Throwable current = exception; current != null && current != current.getCause(); current = current.getCause()) {
            // Only causes of the first exception's runtime class are tested, which keeps the cast
            // valid.
            if (exception.getClass().isInstance(current) && predicate.test((T) current)) {
                return true;
            }
        }
        return false;
    }
}
