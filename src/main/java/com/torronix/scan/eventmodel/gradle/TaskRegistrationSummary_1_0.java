/*
 * Carries a single task count as EventData; the constructor stores it unchecked, so a negative
 * value passes through.
 */
package com.torronix.scan.eventmodel.gradle;

import com.torronix.scan.eventmodel.EventData;

/**
 * How many tasks the build registered.
 */
public final class TaskRegistrationSummary_1_0 implements EventData {

    public final int taskCount;

    public TaskRegistrationSummary_1_0(int taskCount) {
        this.taskCount = taskCount;
    }
}
