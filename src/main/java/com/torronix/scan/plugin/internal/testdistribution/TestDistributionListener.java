/*
 * Receives test-distribution activity for a test task and answers per-test questions about it.
 * Report methods take the event's timestamp and the task key, and query methods take the key plus
 * a test descriptor. In TestDistributionEventReporter, configureTestTask opens the per-task state
 * and finishTask closes it, and most other methods rely on that state being open.
 */
package com.torronix.scan.plugin.internal.testdistribution;

import com.torronix.enterprise.gradleplugin.internal.executor.TestExecutorDescriptor;
import com.torronix.enterprise.testacceleration.client.execution.LocationAwareExecutionStep.Restriction;
import com.torronix.scan.eventmodel.gradle.test.TestExecutorAssignmentReason_1;
import com.torronix.scan.eventmodel.gradle.testdistribution.ExecutorRestriction_1;
import com.torronix.scan.plugin.internal.capture.task.TaskKey;
import com.torronix.scan.plugin.internal.events.time.Timestamp;

import java.nio.file.Path;
import java.util.Map;
import java.util.Set;

import org.gradle.api.internal.tasks.testing.TestDescriptorInternal;
import org.gradle.api.tasks.testing.TestDescriptor;

public interface TestDistributionListener {
    /**
     * In TestDistributionEventReporter, returns null unless the descriptor's class name equals its
     * name, which is the case for a class-level descriptor.
     */
    ExecutorRestriction_1 getExecutorRestriction(TaskKey taskKey, TestDescriptor test);

    TestExecutorAssignmentReason_1 getAssignmentReason(TaskKey taskKey, TestDescriptorInternal test);

    /**
     * Must come before the query and update calls for the task, because in
     * TestDistributionEventReporter it creates the state they read.
     */
    void configureTestTask(Timestamp eventTimestamp, TaskKey taskKey, int maxParallelForks, int forkEvery);

    void reportDiscoveryStarted(Timestamp eventTimestamp, TaskKey taskKey);

    void reportDiscoveryFinished(Timestamp eventTimestamp, TaskKey taskKey);

    void reportDistributionConfiguration(Timestamp eventTimestamp, TaskKey taskKey, int maxLocalExecutors, Integer maxRemoteExecutors, boolean remoteExecutionPreferred, long waitTimeout, boolean retryInSameJvm, Set<String> requirements);

    void reportExecutorAssigned(Timestamp eventTimestamp, TaskKey taskKey, TestExecutorDescriptor executorDescriptor);

    void reportExecutorReleased(Timestamp eventTimestamp, TaskKey taskKey, TestExecutorDescriptor executorDescriptor);

    /**
     * True only between reportDistributionConfiguration and finishTask for the key in
     * TestDistributionEventReporter.
     */
    boolean isDistributed(TaskKey taskKey);

    /**
     * Ends the task's lifecycle; in TestDistributionEventReporter, later file-transfer reports for
     * it are ignored with feedback.
     */
    void finishTask(TaskKey taskKey);

    void reportInputFileTransferStarted(Timestamp eventTimestamp, TaskKey taskKey, Path filePath);

    void reportInputFileTransferFinished(Timestamp eventTimestamp, TaskKey taskKey, Path filePath, long fileSize);

    void reportOutputFileTransferStarted(Timestamp eventTimestamp, TaskKey taskKey, Path filePath, TestExecutorDescriptor executorDescriptor);

    void reportOutputFileTransferFinished(Timestamp eventTimestamp, TaskKey taskKey, Path filePath, long fileSize, TestExecutorDescriptor executorDescriptor);

    void reportRemoteExecutorsRequested(Timestamp eventTimestamp, TaskKey taskKey, int compatibleExecutors);


    /**
     * Each batch replaces, per restriction, the class names from earlier batches rather than
     * adding to them.
     */
    void updateClassNamesByRestriction(Timestamp eventTimestamp, TaskKey taskKey, Map<Restriction, Set<String>> classNamesByRestriction);

    void updateTestDescriptorIds(Timestamp eventTimestamp, TaskKey taskKey, Set<TaskIdAllocator> testDescriptorIds);
}
