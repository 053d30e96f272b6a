package com.torronix.enterprise.java.concurrent;

import java.util.concurrent.CancellationException;

/**
 * Tells cancellations apart from failures.
 */
public final class Cancellations {

    private Cancellations() {
    }

    /**
     * Whether the throwable, or what a future wrapped in it, is a cancellation.
     */
    public static boolean isCancellation(Throwable throwable) {
        return FutureFailures.unwrap(throwable) instanceof CancellationException;
    }
}
