package com.torronix.enterprise.testacceleration.client.execution;

/**
 * Partitioning finished.
 */
public interface TestPartitioningFinished extends ExecutionStarted {
}
