package com.torronix.enterprise.testacceleration.client.executor;

/**
 * The executors a provider gave to one request; releasing ends them.
 */
public interface ExecutorGroup {

    /**
     * Stands for a group with nothing to release; releasing it does nothing.
     */
    ExecutorGroup EMPTY = () -> {
    };

    void release();
}
