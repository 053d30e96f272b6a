package com.torronix.scan.plugin.internal.buildscan.background;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/**
 * Runs background actions on a small pool of daemon threads until it is closed.
 */
public final class DefaultBackgroundExecutor implements BackgroundExecutor {

    private final ExecutorService executor = Executors.newFixedThreadPool(2, runnable -> {
        Thread thread = new Thread(runnable, "build scan background action");
        thread.setDaemon(true);
        return thread;
    });

    @Override
    public boolean submit(Runnable action, Consumer<? super Throwable> onError) {
        try {
            executor.execute(() -> {
                try {
                    action.run();
                } catch (Throwable t) {
                    onError.accept(t);
                }
            });
            return true;
        } catch (RejectedExecutionException e) {
            return false;
        }
    }

    @Override
    public boolean isActive() {
        return !executor.isShutdown();
    }

    @Override
    public void close() {
        executor.shutdown();
        try {
            executor.awaitTermination(1, TimeUnit.MINUTES);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
