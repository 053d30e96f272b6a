/*
 * Passed to listeners when partitioning starts: its time, total test count and two optional
 * partition size limits.
 */
package com.torronix.enterprise.testacceleration.client.execution;

import java.time.Instant;

import javax.annotation.Nullable;

/**
 * Partitioning started.
 */
public interface ExecutionEnded {

    Instant getInstant();

    int getTotalTestCount();

    @Nullable
    Integer getUnknownHistoryPartitionSize();

    @Nullable
    Long getMaxPartitionSize();
}
