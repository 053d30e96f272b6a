/*
 * An event with its instant, the partition count and the historical execution times behind the
 * partitioning.
 */
package com.torronix.enterprise.testacceleration.client.execution;

import java.time.Instant;

/**
 * Partitioning finished.
 */
public interface ExecutionStarted {

    Instant getInstant();

    int getTestPartitionCount();

    HistoricalExecutionTimes getHistoricalExecutionTimeRecord();
}
