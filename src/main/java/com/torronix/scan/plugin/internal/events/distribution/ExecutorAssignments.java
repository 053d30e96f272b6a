package com.torronix.scan.plugin.internal.events.distribution;

import com.torronix.scan.eventmodel.gradle.test.TestExecutorAssignmentReason_1;
import com.torronix.scan.plugin.internal.testdistribution.TaskIdAllocator;

import java.util.Set;

import org.gradle.api.internal.tasks.testing.TestDescriptorInternal;

/**
 * Why the tests of test tasks ran on the executors they ran on.
 */
public interface ExecutorAssignments {

    TestExecutorAssignmentReason_1 reasonFor(TestDescriptorInternal test);

    void addTestDescriptorIds(Set<TaskIdAllocator> testDescriptorIds);
}
