package com.torronix.scan.eventmodel.gradle.testdistribution;

import com.torronix.scan.eventmodel.EventData;

/**
 * A request of a test task for remote executors, with the number of compatible ones.
 */
public final class RemoteTestExecutorsRequested_1_0 implements EventData {

    public final long taskId;
    /**
     * Zero when no remote executor is compatible with the request; the count is not checked here.
     */
    public final int compatibleExecutors;

    public RemoteTestExecutorsRequested_1_0(long taskId, int compatibleExecutors) {
        this.taskId = taskId;
        this.compatibleExecutors = compatibleExecutors;
    }
}
