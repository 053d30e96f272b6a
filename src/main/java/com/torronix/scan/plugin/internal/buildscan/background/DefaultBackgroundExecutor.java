/*
 * Runs each submitted action on a fixed pool of two threads and sends any Throwable from an action
 * to that action's error consumer. Once closed, it refuses new actions and waits a bounded time
 * for the running ones.
 */
package com.torronix.scan.plugin.internal.buildscan.background;

import com.torronix.enterprise.java.concurrent.ThreadPools;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/**
 * Runs background actions on a small pool of daemon threads until it is closed.
 */
public final class DefaultBackgroundExecutor implements BackgroundExecutor {

    private final ExecutorService executor = ThreadPools.newFixedThreadPool(2, "build scan background action");

    @Override
    public boolean submit(Runnable action, Consumer<? super Throwable> onError) {
        try {
            // The wrapper catches every Throwable, so a failing action reaches onError and never
            // the pool's thread.
            executor.execute(() -> {
                try {
                    action.run();
                } catch (Throwable t) {
                    onError.accept(t);
                }
            });
            return true;
        } catch (RejectedExecutionException e) {
            // The pool rejects work after shutdown, which close starts, so a submission after
            // close returns false.
            return false;
        }
    }

    @Override
    public boolean isActive() {
        // Turns false as soon as close begins, even while actions are still running.
        return !executor.isShutdown();
    }

    @Override
    public void close() {
        executor.shutdown();
        try {
            // Waits at most one minute. Actions still running after that keep running, and close
            // returns anyway.
            executor.awaitTermination(1, TimeUnit.MINUTES);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the caller still sees the interruption.
            Thread.currentThread().interrupt();
        }
    }
}
