package com.torronix.enterprise.testacceleration.client.execution;

/**
 * Partitioning started.
 */
public interface TestPartitioningStarted extends ExecutionEnded {
}
