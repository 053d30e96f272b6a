/*
 * Carries one piece of test output as EventData: the task id, an owner value, the message text,
 * and a flag for standard error, all stored unchecked.
 */
package com.torronix.scan.eventmodel.gradle;

import com.torronix.scan.eventmodel.EventData;

/**
 * Output that a test of a task wrote.
 */
public final class TestOutput_1_0 implements EventData {

    public final long taskId;
    public final long owner;
    public final String message;
    public final boolean stdErr;

    public TestOutput_1_0(long taskId, long owner, String message, boolean stdErr) {
        this.taskId = taskId;
        this.owner = owner;
        this.message = message;
        this.stdErr = stdErr;
    }
}
