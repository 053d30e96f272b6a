/*
 * Turns test-distribution callbacks for Gradle test tasks into build-scan events appended to the
 * event sink, each tagged with the task's id from taskIdStore. The configureTestTask call creates
 * per-task state that holds the restriction resolver, the assignment lookup and the file-transfer
 * reporter. Later restriction, assignment and update calls read that state without a null check,
 * so they require configureTestTask to have run first. finishTask removes the state and finishes
 * the transfer reporter. File-transfer callbacks that arrive after that are dropped and reported
 * as feedback. Executor ids come from testExecutorIdStore: one is assigned when an executor is
 * assigned and released when it is released.
 */
package com.torronix.scan.plugin.internal.testdistribution;

import com.torronix.enterprise.gradleplugin.internal.executor.TestExecutorDescriptor;
import com.torronix.enterprise.gradleplugin.internal.executor.TestExecutorIdStore;
import com.torronix.enterprise.java.error.UnexpectedValues;
import com.torronix.enterprise.testacceleration.client.execution.LocationAwareExecutionStep.Restriction;
import com.torronix.scan.eventmodel.gradle.test.TestExecutorAssigned_1_0;
import com.torronix.scan.eventmodel.gradle.test.TestExecutorAssignmentReason_1;
import com.torronix.scan.eventmodel.gradle.test.TestExecutorReleased_1_0;
import com.torronix.scan.eventmodel.gradle.test.TestTaskConfiguration_1_0;
import com.torronix.scan.eventmodel.gradle.testdistribution.ExecutorRestriction_1;
import com.torronix.scan.eventmodel.gradle.testdistribution.RemoteTestExecutorsRequested_1_0;
import com.torronix.scan.eventmodel.gradle.testdistribution.TestDiscoveryFinished_1_0;
import com.torronix.scan.eventmodel.gradle.testdistribution.TestDiscoveryStarted_1_0;
import com.torronix.scan.eventmodel.gradle.testdistribution.TestDistributionConfiguration_1_0;
import com.torronix.scan.plugin.internal.capture.file.FileRefFactory;
import com.torronix.scan.plugin.internal.capture.task.NamedTaskKey;
import com.torronix.scan.plugin.internal.capture.task.TaskKey;
import com.torronix.scan.plugin.internal.capture.testdistribution.tracking.ExecutorAssignmentTracker;
import com.torronix.scan.plugin.internal.capture.testdistribution.tracking.TaskTransferReporter;
import com.torronix.scan.plugin.internal.event.EventSink;
import com.torronix.scan.plugin.internal.events.distribution.ExecutorAssignments;
import com.torronix.scan.plugin.internal.events.distribution.FileTransferEventSink;
import com.torronix.scan.plugin.internal.events.time.Timestamp;
import com.torronix.scan.plugin.internal.feedback.FeedbackReporter;
import com.torronix.scan.plugin.internal.interning.OperationScope;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.gradle.api.internal.tasks.testing.TestDescriptorInternal;
import org.gradle.api.tasks.testing.TestDescriptor;

public class TestDistributionEventReporter implements TestDistributionListener {

    /**
     * An entry lives from configureTestTask until finishTask; the get(taskKey) calls in the query
     * and update methods expect it to be present.
     */
    private final Map<TaskKey, TaskExecutionState> taskExecutionStates = new HashMap<>();
    /**
     * A single tracker instance is passed into every task's state, so all tasks share it.
     */
    private final ExecutorAssignments executorAssignments = new ExecutorAssignmentTracker();
    /**
     * Holds only tasks for which a distribution configuration was reported; isDistributed answers
     * from this set and finishTask clears the entry.
     */
    private final Set<TaskKey> distributedTasks = new HashSet<>();

    private final EventSink eventSink;
    private final OperationScope<? super TaskKey> taskIdStore;
    private final FileRefFactory fileRefFactory;
    private final TestExecutorIdStore testExecutorIdStore;
    private final FeedbackReporter feedbackReporter;

    public TestDistributionEventReporter(EventSink eventSink, OperationScope<? super TaskKey> taskIdStore, FileRefFactory fileRefFactory, TestExecutorIdStore testExecutorIdStore, FeedbackReporter feedbackReporter) {
        this.eventSink = eventSink;
        this.taskIdStore = taskIdStore;
        this.fileRefFactory = fileRefFactory;
        this.testExecutorIdStore = testExecutorIdStore;
        this.feedbackReporter = feedbackReporter;
    }

    @Override
    public ExecutorRestriction_1 getExecutorRestriction(TaskKey taskKey, TestDescriptor testDescriptor) {
        // The resolver returns null when the descriptor's class name differs from its name, and
        // toExecutorRestriction passes that null through as the result.
        return toExecutorRestriction(taskExecutionStates.get(taskKey)
            .restrictionResolver().resolveRestriction(testDescriptor.getClassName(), testDescriptor.getName()));
    }

    @Override
    public TestExecutorAssignmentReason_1 getAssignmentReason(TaskKey taskKey, TestDescriptorInternal testDescriptor) {
        return taskExecutionStates.get(taskKey).assignments().reasonFor(testDescriptor);
    }

    @Override
    public void configureTestTask(Timestamp eventTimestamp, TaskKey taskKey, int maxParallelForks, int forkEvery) {
        long taskId = taskIdOf(taskKey);
        registerTask(taskKey, taskId);
        eventSink.append(eventTimestamp, new TestTaskConfiguration_1_0(taskId, maxParallelForks, forkEvery));
    }

    private void registerTask(TaskKey taskKey, long taskId) {
        // computeIfAbsent keeps an existing state, so configuring the same task twice leaves the
        // transfer reporter bound to the first taskId.
        taskExecutionStates.computeIfAbsent(taskKey, t -> new TaskExecutionState(executorAssignments, new TaskTransferReporter(eventSink, fileRefFactory, taskId)));
    }

    @Override
    public void reportDiscoveryStarted(Timestamp eventTimestamp, TaskKey taskKey) {
        eventSink.append(eventTimestamp, new TestDiscoveryStarted_1_0(taskIdOf(taskKey)));
    }

    @Override
    public void reportDiscoveryFinished(Timestamp eventTimestamp, TaskKey taskKey) {
        eventSink.append(eventTimestamp, new TestDiscoveryFinished_1_0(taskIdOf(taskKey)));
    }

    @Override
    public void reportDistributionConfiguration(Timestamp eventTimestamp, TaskKey taskKey, int maxLocalExecutors, Integer maxRemoteExecutors, boolean remoteExecutionPreferred, long waitTimeout, boolean retryInSameJvm, Set<String> requirements) {
        distributedTasks.add(taskKey);
        eventSink.append(eventTimestamp, new TestDistributionConfiguration_1_0(taskIdOf(taskKey), maxLocalExecutors, maxRemoteExecutors, remoteExecutionPreferred, waitTimeout, retryInSameJvm, requirements));
    }

    @Override
    public void reportExecutorAssigned(Timestamp eventTimestamp, TaskKey taskKey, TestExecutorDescriptor executorDescriptor) {
        // The id is assigned before the event is built so that the assigned event and later
        // transfer and release events use the same executor id.
        long executorId = testExecutorIdStore.assignId(executorDescriptor);
        eventSink.append(eventTimestamp, new TestExecutorAssigned_1_0(taskIdOf(taskKey), executorId,
            executorDescriptor.location(), executorDescriptor.name(), executorDescriptor.hostName(), executorDescriptor.poolName()));
    }

    @Override
    public void reportExecutorReleased(Timestamp eventTimestamp, TaskKey taskKey, TestExecutorDescriptor executorDescriptor) {
        // The id is released before the event is appended, so the released event carries the id
        // this executor held.
        long executorId = testExecutorIdStore.releaseId(executorDescriptor);
        // The task's transfer sink learns of the release before the released event is appended; if
        // the task has already finished, this step is skipped silently without a feedback message.
        Optional.ofNullable(taskExecutionStates.get(taskKey)).ifPresent(taskExecutionState -> taskExecutionState.transferSink().executorReleased(eventTimestamp, executorId));
        eventSink.append(eventTimestamp, new TestExecutorReleased_1_0(taskIdOf(taskKey), executorId));
    }

    @Override
    public boolean isDistributed(TaskKey taskKey) {
        return distributedTasks.contains(taskKey);
    }

    @Override
    public void finishTask(TaskKey taskKey) {
        distributedTasks.remove(taskKey);
        // remove returns the state it held, so this call expects the task to have been configured
        // and not yet finished; finishing the sink here closes out its transfer reporting.
        taskExecutionStates.remove(taskKey).transferSink().finish();
    }

    @Override
    public void reportInputFileTransferStarted(Timestamp eventTimestamp, TaskKey taskKey, Path filePath) {
        fileTransferSink(taskKey, "start of input-file transfer").ifPresent(reporter -> reporter.inputFileTransferStarted(filePath, eventTimestamp));
    }

    @Override
    public void reportInputFileTransferFinished(Timestamp eventTimestamp, TaskKey taskKey, Path filePath, long fileSize) {
        fileTransferSink(taskKey, "finish of input-file transfer").ifPresent(reporter -> reporter.inputFileTransferFinished(filePath, eventTimestamp, fileSize));
    }

    @Override
    public void reportOutputFileTransferStarted(Timestamp eventTimestamp, TaskKey taskKey, Path filePath, TestExecutorDescriptor executorDescriptor) {
        // Output transfers look up the executor's current id with idOf rather than assigning a new
        // one, which links the transfer to the id from reportExecutorAssigned.
        fileTransferSink(taskKey, "start of output-file transfer").ifPresent(reporter -> reporter.outputFileTransferStarted(filePath, eventTimestamp, testExecutorIdStore.idOf(executorDescriptor)));
    }

    @Override
    public void reportOutputFileTransferFinished(Timestamp eventTimestamp, TaskKey taskKey, Path filePath, long fileSize, TestExecutorDescriptor executorDescriptor) {
        fileTransferSink(taskKey, "finish of output-file transfer").ifPresent(reporter -> reporter.outputFileTransferFinished(filePath, eventTimestamp, fileSize, testExecutorIdStore.idOf(executorDescriptor)));
    }

    @Override
    public void reportRemoteExecutorsRequested(Timestamp eventTimestamp, TaskKey taskKey, int compatibleExecutors) {
        eventSink.append(eventTimestamp, new RemoteTestExecutorsRequested_1_0(taskIdOf(taskKey), compatibleExecutors));
    }

    @Override
    public void updateClassNamesByRestriction(Timestamp eventTimestamp, TaskKey taskKey, Map<Restriction, Set<String>> classNamesByRestriction) {
        // Delegates to addClassNames, whose putAll replaces any set already stored for a
        // restriction named in this batch.
        taskExecutionStates.get(taskKey).restrictionResolver().addClassNames(classNamesByRestriction);
    }

    @Override
    public void updateTestDescriptorIds(Timestamp eventTimestamp, TaskKey taskKey, Set<TaskIdAllocator> testDescriptorIds) {
        taskExecutionStates.get(taskKey).assignments().addTestDescriptorIds(testDescriptorIds);
    }

    private long taskIdOf(TaskKey taskKey) {
        return taskIdStore.idOf(taskKey);
    }

    private static ExecutorRestriction_1 toExecutorRestriction(Restriction restriction) {
        if (restriction == null) {
            return null;
        }

        // Maps the client's restriction enum one to one onto the event-model enum; any constant
        // not listed falls to default and throws.
        switch (restriction) {
            case REMOTE_ONLY:
                return ExecutorRestriction_1.REMOTE_ONLY;
            case LOCAL_ONLY:
                return ExecutorRestriction_1.LOCAL_ONLY;
            case NONE:
                return ExecutorRestriction_1.NONE;
            default:
                throw UnexpectedValues.unexpected(restriction);
        }
    }


    /**
     * eventTypeName is used only in the feedback text, giving for example "Ignoring event for
     * start of input-file transfer, but test task X has already finished".
     */
    private Optional<FileTransferEventSink> fileTransferSink(TaskKey taskKey, String eventTypeName) {
        TaskExecutionState taskExecutionState = taskExecutionStates.get(taskKey);
        if (taskExecutionState != null) {
            return Optional.of(taskExecutionState.transferSink());
        } else {
            feedbackReporter.report(String.format("Ignoring event for %s, but test task %s has already finished",
                eventTypeName, describeTaskKey(taskKey)));
            return Optional.empty();
        }
    }

    private static String describeTaskKey(TaskKey nodeKey) {
        // Named keys use their display name in feedback; other keys fall back to toString.
        if (nodeKey instanceof NamedTaskKey) {
            return ((NamedTaskKey) nodeKey).displayName();
        } else {
            return nodeKey.toString();
        }
    }

}
