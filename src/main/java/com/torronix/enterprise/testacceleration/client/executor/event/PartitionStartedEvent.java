package com.torronix.enterprise.testacceleration.client.executor.event;

import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestId;

import java.time.Duration;
import java.time.Instant;
import java.util.Collection;

/**
 * A session started to run a partition.
 */
public final class PartitionStartedEvent implements ExecutionEvent {

    private final Instant instant;
    private final Collection<TestId> tests;
    private final Duration estimatedDuration;

    private PartitionStartedEvent(Instant instant, Collection<TestId> tests, Duration estimatedDuration) {
        this.instant = instant;
        this.tests = tests;
        this.estimatedDuration = estimatedDuration;
    }

    public static PartitionStartedEvent create(Instant instant, Collection<TestId> tests, Duration estimatedDuration) {
        return new PartitionStartedEvent(instant, tests, estimatedDuration);
    }

    public Instant getInstant() {
        return instant;
    }

    public Collection<TestId> getTests() {
        return tests;
    }

    public Duration getEstimatedDuration() {
        return estimatedDuration;
    }

    /**
     * Partitions run once; retries stay in their run.
     */
    public int getRetryCount() {
        return 0;
    }
}
