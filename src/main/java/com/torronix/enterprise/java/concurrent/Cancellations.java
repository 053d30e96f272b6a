package com.torronix.enterprise.java.concurrent;

import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;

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
        // Unwraps first, so a CancellationException inside an ExecutionException or
        // CompletionException also counts.
        return FutureFailures.unwrap(throwable) instanceof CancellationException;
    }

    /**
     * The throwable without the execution and completion exceptions around it.
     */
    public static Throwable unwrap(Throwable throwable) {
        return FutureFailures.unwrap(throwable);
    }

    /**
     * A future that already failed with the throwable.
     */
    public static <T> CompletableFuture<T> failed(Throwable throwable) {
        CompletableFuture<T> future = new CompletableFuture<>();
        // Failed before it is returned, so any stage added later runs at once with the failure.
        future.completeExceptionally(throwable);
        return future;
    }
}
