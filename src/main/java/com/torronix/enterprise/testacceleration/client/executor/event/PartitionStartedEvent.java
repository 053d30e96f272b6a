/*
 * Records when a session began a partition's run: the test ids it holds, the duration estimated
 * for it, and which attempt this is. The fields are final and set only through create.
 */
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
    /**
     * Kept as the caller's collection, not a copy, so later changes to it show here.
     */
    private final Collection<TestId> tests;
    private final Duration estimatedDuration;
    private final int attempt;

    private PartitionStartedEvent(Instant instant, Collection<TestId> tests, Duration estimatedDuration, int attempt) {
        this.instant = instant;
        this.tests = tests;
        this.estimatedDuration = estimatedDuration;
        this.attempt = attempt;
    }

    public static PartitionStartedEvent create(Instant instant, Collection<TestId> tests, Duration estimatedDuration, int attempt) {
        return new PartitionStartedEvent(instant, tests, estimatedDuration, attempt);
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
     * How often the partition was rescheduled before this run; the rounds of failed tests stay in
     * their run.
     */
    public int getRetryCount() {
        // When attempt is a TestPartition's attempt, it is 1 from create and grows by one with
        // each nextAttempt. So a first run reports 0 and a partition rescheduled twice reports 2.
        return attempt - 1;
    }
}
