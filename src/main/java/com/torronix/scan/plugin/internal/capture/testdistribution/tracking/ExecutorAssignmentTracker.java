package com.torronix.scan.plugin.internal.capture.testdistribution.tracking;

import com.torronix.scan.eventmodel.gradle.test.TestExecutorAssignmentReason_1;
import com.torronix.scan.plugin.internal.events.distribution.ExecutorAssignments;
import com.torronix.scan.plugin.internal.testdistribution.TaskIdAllocator;

import java.util.Set;

import org.gradle.api.internal.tasks.testing.TestDescriptorInternal;

/**
 * Why tests ran on their executors. The event model knows one reason, the default assignment, so
 * the assigned tests need not be kept.
 */
public final class ExecutorAssignmentTracker implements ExecutorAssignments {

    @Override
    public TestExecutorAssignmentReason_1 reasonFor(TestDescriptorInternal test) {
        // Every test gets the default reason, whatever ids were added.
        return TestExecutorAssignmentReason_1.DEFAULT;
    }

    /**
     * The ids are dropped because reasonFor never reads them.
     */
    @Override
    public void addTestDescriptorIds(Set<TaskIdAllocator> testDescriptorIds) {
    }
}
