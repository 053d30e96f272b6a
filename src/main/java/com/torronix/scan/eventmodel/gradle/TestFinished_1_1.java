package com.torronix.scan.eventmodel.gradle;

import com.torronix.scan.eventmodel.EventData;

import javax.annotation.Nullable;

/**
 * The end of a test or test suite of a task, with the exception id of its failure if it failed.
 */
public final class TestFinished_1_1 implements EventData {

    public final long taskId;
    public final long id;
    public final boolean failed;
    public final boolean skipped;
    /**
     * Nothing here ties failureId to failed, or stops failed and skipped from both being true, so
     * readers must check each field.
     */
    @Nullable
    public final Long failureId;

    public TestFinished_1_1(long taskId, long id, boolean failed, boolean skipped, @Nullable Long failureId) {
        this.taskId = taskId;
        this.id = id;
        this.failed = failed;
        this.skipped = skipped;
        this.failureId = failureId;
    }
}
