/*
 * Records when a partition, named by its number, was put back to run again, together with the test
 * ids it holds. create is the only way to build one, and every field is final.
 */
package com.torronix.enterprise.testacceleration.client.executor.event;

import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestId;

import java.time.Instant;
import java.util.Collection;

/**
 * A partition runs again because its session ended incomplete.
 */
public final class PartitionsRescheduledEvent {

    private final Instant instant;
    private final int partitionNumber;
    /**
     * Kept as the caller's collection, not a copy, so later changes to it show here.
     */
    private final Collection<TestId> testIds;

    private PartitionsRescheduledEvent(Instant instant, int partitionNumber, Collection<TestId> testIds) {
        this.instant = instant;
        this.partitionNumber = partitionNumber;
        this.testIds = testIds;
    }

    public static PartitionsRescheduledEvent create(Instant instant, int partitionNumber, Collection<TestId> testIds) {
        return new PartitionsRescheduledEvent(instant, partitionNumber, testIds);
    }
}
