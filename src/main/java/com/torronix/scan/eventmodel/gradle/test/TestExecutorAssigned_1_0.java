/*
 * Event data that names which executor served which test task, with where it ran; the fields are
 * set once by the constructor and never change.
 */
package com.torronix.scan.eventmodel.gradle.test;

import com.torronix.scan.eventmodel.EventData;

import javax.annotation.Nullable;

/**
 * A test executor that started working for a test task.
 */
public final class TestExecutorAssigned_1_0 implements EventData {

    /**
     * This shares its taskId and executorId fields with TestExecutorReleased_1_0, which carries
     * the same pair.
     */
    public final long taskId;
    public final long executorId;
    public final String location;
    public final String name;
    /**
     * hostName and poolName may be null, unlike location and name.
     */
    @Nullable
    public final String hostName;
    @Nullable
    public final String poolName;

    public TestExecutorAssigned_1_0(long taskId, long executorId, String location, String name, @Nullable String hostName, @Nullable String poolName) {
        this.taskId = taskId;
        this.executorId = executorId;
        this.location = location;
        this.name = name;
        this.hostName = hostName;
        this.poolName = poolName;
    }
}
