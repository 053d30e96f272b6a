package com.torronix.enterprise.java.concurrent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Thread pools of daemon threads with names.
 */
public final class ThreadPools {

    private ThreadPools() {
    }

    /**
     * A pool of the given size; the name format gets the number of each thread.
     */
    public static ExecutorService newFixedThreadPool(int size, String nameFormat) {
        return Executors.newFixedThreadPool(size, threads(nameFormat));
    }

    /**
     * A pool that grows as needed.
     */
    public static ExecutorService newExecutorService(String name) {
        // E.g. name worker gives threads worker-1, worker-2 and so on.
        return Executors.newCachedThreadPool(threads(name + "-%s"));
    }

    /**
     * A pool of one thread with the given name.
     */
    public static ExecutorService singleThreadExecutor(String name) {
        // The name is still used as a format: without a conversion it is the thread's name as is,
        // and a '%' in it is read as one.
        return Executors.newSingleThreadExecutor(threads(name));
    }

    private static ThreadFactory threads(String nameFormat) {
        // One counter per factory, so each pool numbers its threads from 1.
        AtomicInteger number = new AtomicInteger();
        return runnable -> {
            Thread thread = new Thread(runnable, String.format(nameFormat, number.incrementAndGet()));
            // Daemon threads do not keep the JVM alive when a pool is never shut down.
            thread.setDaemon(true);
            return thread;
        };
    }
}
