package com.torronix.enterprise.java.error;

import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * Rethrows throwables that a signature does not allow.
 */
public final class Rethrow {

    private Rethrow() {
    }

    /**
     * The throwable if it is unchecked, else wrapped in one; an error is thrown right away.
     */
    public static RuntimeException unchecked(Throwable throwable) {
        // Thrown, not returned, so "throw unchecked(t)" never wraps an Error.
        if (throwable instanceof Error) {
            throw (Error) throwable;
        }
        if (throwable instanceof RuntimeException) {
            return (RuntimeException) throwable;
        }
        // An IOException stays recognizable as UncheckedIOException; other checked ones are
        // wrapped in RuntimeException.
        return throwable instanceof IOException ? new UncheckedIOException((IOException) throwable) : new RuntimeException(throwable);
    }
}
