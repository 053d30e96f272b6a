/*
 * Event data that records a test task's fork settings, keyed by taskId; all three values are
 * primitives set once in the constructor.
 */
package com.torronix.scan.eventmodel.gradle.test;

import com.torronix.scan.eventmodel.EventData;

/**
 * How a test task forks its test JVMs.
 */
public final class TestTaskConfiguration_1_0 implements EventData {

    public final long taskId;
    /**
     * These values are stored as given, with no range check.
     */
    public final int maxParallelForks;
    public final int forkEvery;

    public TestTaskConfiguration_1_0(long taskId, int maxParallelForks, int forkEvery) {
        this.taskId = taskId;
        this.maxParallelForks = maxParallelForks;
        this.forkEvery = forkEvery;
    }
}
