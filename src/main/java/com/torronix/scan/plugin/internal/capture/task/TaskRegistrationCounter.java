/*
 * Counts task registrations by incrementing an atomic counter when each register-task build
 * operation starts, and reports the count as it stands when the summary is made.
 */
package com.torronix.scan.plugin.internal.capture.task;

import com.torronix.scan.eventmodel.gradle.TaskRegistrationSummary_1_0;
import com.torronix.scan.plugin.internal.operations.registry.BuildOperationRegistry;

import java.util.concurrent.atomic.AtomicInteger;

import org.gradle.api.internal.tasks.RegisterTaskBuildOperationType;

/**
 * Counts the tasks that the build registers.
 */
public final class TaskRegistrationCounter {

    private final AtomicInteger count = new AtomicInteger();

    public TaskRegistrationCounter(BuildOperationRegistry operations) {
        // Starts are counted, so a registration counts even if its operation later fails.
        operations.forType(RegisterTaskBuildOperationType.class).onStart((context, details) -> count.incrementAndGet());
    }

    public TaskRegistrationSummary_1_0 toEventData() {
        return new TaskRegistrationSummary_1_0(count.get());
    }
}
