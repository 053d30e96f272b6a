package com.torronix.scan.eventmodel.gradle.test;

import com.torronix.scan.eventmodel.EventData;

/**
 * A test executor that stopped working for a test task.
 */
public final class TestExecutorReleased_1_0 implements EventData {

    /**
     * The pair of task and executor ids matches the TestExecutorAssigned event that this one ends.
     */
    public final long taskId;
    public final long executorId;

    public TestExecutorReleased_1_0(long taskId, long executorId) {
        this.taskId = taskId;
        this.executorId = executorId;
    }
}
