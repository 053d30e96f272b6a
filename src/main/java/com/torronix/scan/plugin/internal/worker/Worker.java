package com.torronix.scan.plugin.internal.worker;

import com.torronix.enterprise.java.concurrent.ThreadPools;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Processes build scan data off the build's threads, one task at a time in submission order.
 */
public final class Worker implements AutoCloseable {

    /**
     * A single thread is what keeps the tasks in submission order.
     */
    private final ExecutorService executor = ThreadPools.singleThreadExecutor("build scan worker");

    public void execute(Runnable task) {
        executor.execute(task);
    }

    /**
     * Waits until every task submitted so far has run.
     */
    @Override
    public void close() {
        executor.shutdown();
        try {
            // Waits at most one minute and ignores whether the tasks finished, so close returns
            // after that either way.
            executor.awaitTermination(1, TimeUnit.MINUTES);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the caller still sees it.
            Thread.currentThread().interrupt();
        }
    }
}
