package com.torronix.enterprise.gradleplugin.internal.executor;

/**
 * A test descriptor that knows the executor that ran its test.
 */
public interface HasExecutorDescriptor {

    /**
     * The executor recorded with this descriptor's test.
     */
    ExecutorDescriptor getExecutorDescriptor();
}
