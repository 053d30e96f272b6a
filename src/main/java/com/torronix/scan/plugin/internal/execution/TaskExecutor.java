package com.torronix.scan.plugin.internal.execution;

/**
 * Runs a piece of the plugin's work, on the caller's thread or elsewhere.
 */
@FunctionalInterface
public interface TaskExecutor {

    /**
     * The task may not have run yet when this returns.
     */
    void execute(Runnable task);
}
