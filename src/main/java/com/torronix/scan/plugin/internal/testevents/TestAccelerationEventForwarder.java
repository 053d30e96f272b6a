/*
 * Adapts test acceleration callbacks into updates of the predictive test selection store and the
 * test distribution listener; each callback names its task by build path, task path and id. Every
 * method builds a NamedTaskKey on the calling thread and hands the store call to the worker, so
 * the stores are updated off the caller's thread. Where a timestamp is used, it is taken before
 * the handoff, so it reflects when the callback happened rather than when the worker runs. File
 * transfer callbacks take their time from the supplied Instant instead of the clock, and
 * discarding a distribution carries no time at all.
 */
package com.torronix.scan.plugin.internal.testevents;

import com.torronix.enterprise.gradleplugin.internal.executor.TestExecutorDescriptor;
import com.torronix.enterprise.java.functional.Either;
import com.torronix.enterprise.testacceleration.client.execution.LocationAwareExecutionStep;
import com.torronix.enterprise.testacceleration.client.selection.ConfigurationFailure;
import com.torronix.enterprise.testacceleration.client.selection.PredictiveTestSelectionService;
import com.torronix.scan.plugin.internal.capture.task.NamedTaskKey;
import com.torronix.scan.plugin.internal.testdistribution.TaskIdAllocator;
import com.torronix.scan.plugin.internal.testdistribution.TestDistributionListener;
import com.torronix.scan.plugin.internal.capture.testselection.PredictiveTestSelectionDataStore;
import com.torronix.scan.plugin.internal.capture.testselection.SelectionFailure;
import com.torronix.scan.plugin.internal.capture.testselection.SelectionResult;
import com.torronix.scan.plugin.internal.events.time.Clock;
import com.torronix.scan.plugin.internal.events.time.Timestamp;
import com.torronix.scan.plugin.internal.worker.Worker;

import java.nio.file.Path;
import java.time.Duration;
import java.time.Instant;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public class TestAccelerationEventForwarder implements TestAccelerationEvents {

    /**
     * Receives the selection mode and the selection outcomes.
     */
    private final PredictiveTestSelectionDataStore selectionStore;
    /**
     * Receives fork settings, distribution configuration, discovery, executor, file transfer,
     * class restriction and test descriptor updates.
     */
    private final TestDistributionListener distributionStore;
    /**
     * Supplies every timestamp here, either as the current time or converted from epoch
     * milliseconds.
     */
    private final Clock clock;
    /**
     * Each store update in this class is submitted to this worker rather than run inline.
     */
    private final Worker worker;

    public TestAccelerationEventForwarder(PredictiveTestSelectionDataStore predictiveTestSelectionDataStore, TestDistributionListener testDistributionDataStore, Clock clock, Worker worker) {
        this.selectionStore = predictiveTestSelectionDataStore;
        this.distributionStore = testDistributionDataStore;
        this.clock = clock;
        this.worker = worker;
    }

    @Override
    public void recordSelection(String buildPath, String taskPath, long taskId, PredictiveTestSelectionService.SelectionMode selectionMode) {
        // The timestamp is read here, not inside the task, so a delayed worker does not shift the
        // recorded time.
        Timestamp timestamp = clock.now();
        NamedTaskKey taskKey = NamedTaskKey.of(buildPath, taskPath, taskId);
        worker.execute(() -> {
            selectionStore.recordSelectionMode(timestamp, taskKey, selectionMode);
        });
    }

    @Override
    public void recordSelectionResult(String buildPath, String taskPath, long taskId, Map<String, Integer> selectedTestClasses, Map<String, Integer> notSelectedTestClasses, Map<String, Duration> notSelectedTestClassDurations, Optional<PredictiveTestSelectionService.SelectionProfile> selectionProfile) {
        NamedTaskKey taskKey = NamedTaskKey.of(buildPath, taskPath, taskId);
        // A successful selection becomes the left side of the Either and a failure the right side,
        // so both reach the store through a single call.
        Either<SelectionResult, SelectionFailure> outcome = Either.left(new SelectionResult(selectedTestClasses, notSelectedTestClasses, notSelectedTestClassDurations));
        recordOutcome(taskKey, outcome, selectionProfile);
    }

    @Override
    public void recordSelectionFailure(String buildPath, String taskPath, long taskId, ConfigurationFailure failureType, Throwable failure, Optional<PredictiveTestSelectionService.SelectionProfile> selectionProfile) {
        NamedTaskKey taskKey = NamedTaskKey.of(buildPath, taskPath, taskId);
        Either<SelectionResult, SelectionFailure> outcome = Either.right(new SelectionFailure(failureType, failure));
        recordOutcome(taskKey, outcome, selectionProfile);
    }

    /**
     * This step is shared by the result and failure paths; the outcome is stamped at the moment it
     * is reported.
     */
    private void recordOutcome(NamedTaskKey taskKey, Either<SelectionResult, SelectionFailure> outcome, Optional<PredictiveTestSelectionService.SelectionProfile> selectionProfile) {
        Timestamp timestamp = clock.now();
        worker.execute(() -> selectionStore.recordSelectionOutcome(timestamp, taskKey, outcome, selectionProfile));
    }

    @Override
    public void recordForkSettings(String buildPath, String taskPath, long taskId, int maxParallelForks, int forkEvery) {
        Timestamp timestamp = clock.now();
        NamedTaskKey taskKey = NamedTaskKey.of(buildPath, taskPath, taskId);
        worker.execute(() -> {
            distributionStore.configureTestTask(timestamp, taskKey, maxParallelForks, forkEvery);
        });
    }

    @Override
    public void requestExecutors(String buildPath, String taskPath, long taskId, int maxLocalExecutors, Integer maxRemoteExecutors, boolean remoteExecutionPreferred, long waitTimeout, boolean retryInSameJvm, Set<String> requirements) {
        Timestamp timestamp = clock.now();
        NamedTaskKey taskKey = NamedTaskKey.of(buildPath, taskPath, taskId);
        // Only the configuration is recorded here. The boxed maxRemoteExecutors is passed through
        // unchanged, including when it is null.
        worker.execute(() -> distributionStore.reportDistributionConfiguration(timestamp, taskKey, maxLocalExecutors, maxRemoteExecutors, remoteExecutionPreferred, waitTimeout, retryInSameJvm, requirements));
    }

    @Override
    public void recordDistributionStart(String buildPath, String taskPath, long taskId) {
        // The listener receives distribution start as the start of discovery.
        Timestamp timestamp = clock.now();
        NamedTaskKey taskKey = NamedTaskKey.of(buildPath, taskPath, taskId);
        worker.execute(() -> {
            distributionStore.reportDiscoveryStarted(timestamp, taskKey);
        });
    }

    @Override
    public void recordDistributionEnd(String buildPath, String taskPath, long taskId) {
        // The listener receives distribution end as the finish of discovery.
        Timestamp timestamp = clock.now();
        NamedTaskKey taskKey = NamedTaskKey.of(buildPath, taskPath, taskId);
        worker.execute(() -> {
            distributionStore.reportDiscoveryFinished(timestamp, taskKey);
        });
    }

    @Override
    public void discardDistribution(String buildPath, String taskPath, long taskId) {
        // The task is finished in the listener without a timestamp, unlike every other update in
        // this class.
        NamedTaskKey taskKey = NamedTaskKey.of(buildPath, taskPath, taskId);
        worker.execute(() -> {
            distributionStore.finishTask(taskKey);
        });
    }

    @Override
    public void registerExecutor(String buildPath, String taskPath, long taskId, String name, String hostname, String poolId, boolean isRemote) {
        Timestamp timestamp = clock.now();
        NamedTaskKey taskKey = NamedTaskKey.of(buildPath, taskPath, taskId);
        // Register and unregister build the descriptor from the same four fields, so a released
        // executor is described exactly like the assigned one.
        TestExecutorDescriptor executor = TestExecutorDescriptor.of(name, hostname, poolId, isRemote);
        worker.execute(() -> {
            distributionStore.reportExecutorAssigned(timestamp, taskKey, executor);
        });
    }

    @Override
    public void unregisterExecutor(String buildPath, String taskPath, long taskId, String name, String hostname, String poolId, boolean isRemote) {
        Timestamp timestamp = clock.now();
        NamedTaskKey taskKey = NamedTaskKey.of(buildPath, taskPath, taskId);
        TestExecutorDescriptor executor = TestExecutorDescriptor.of(name, hostname, poolId, isRemote);
        worker.execute(() -> {
            distributionStore.reportExecutorReleased(timestamp, taskKey, executor);
        });
    }

    @Override
    public void recordFile(String buildPath, String taskPath, long taskId, Instant instant, Path filePath) {
        // Uses the caller's Instant truncated to milliseconds. For example, an instant 1.9999 ms
        // after the epoch becomes 1 ms.
        Timestamp ts = clock.atEpochMillis(instant.toEpochMilli());
        NamedTaskKey taskKey = NamedTaskKey.of(buildPath, taskPath, taskId);
        worker.execute(() -> {
            // The two methods without an executor report the start and finish of an input
            // transfer.
            distributionStore.reportInputFileTransferStarted(ts, taskKey, filePath);
        });
    }

    @Override
    public void recordFileWithSize(String buildPath, String taskPath, long taskId, Instant instant, Path filePath, long size) {
        Timestamp ts = clock.atEpochMillis(instant.toEpochMilli());
        NamedTaskKey taskKey = NamedTaskKey.of(buildPath, taskPath, taskId);
        worker.execute(() -> {
            distributionStore.reportInputFileTransferFinished(ts, taskKey, filePath, size);
        });
    }

    @Override
    public void recordFileForExecutor(String buildPath, String taskPath, long taskId, Instant instant, Path filePath, String name, String hostname, String poolId, boolean isRemote) {
        Timestamp ts = clock.atEpochMillis(instant.toEpochMilli());
        NamedTaskKey taskKey = NamedTaskKey.of(buildPath, taskPath, taskId);
        // The two executor variants report the start and finish of an output transfer, each tied
        // to the given executor.
        TestExecutorDescriptor executor = TestExecutorDescriptor.of(name, hostname, poolId, isRemote);
        worker.execute(() -> {
            distributionStore.reportOutputFileTransferStarted(ts, taskKey, filePath, executor);
        });
    }

    @Override
    public void recordFileWithSizeForExecutor(String buildPath, String taskPath, long taskId, Instant instant, Path filePath, long size, String name, String hostname, String poolId, boolean isRemote) {
        Timestamp ts = clock.atEpochMillis(instant.toEpochMilli());
        NamedTaskKey taskKey = NamedTaskKey.of(buildPath, taskPath, taskId);
        TestExecutorDescriptor executor = TestExecutorDescriptor.of(name, hostname, poolId, isRemote);
        worker.execute(() -> {
            distributionStore.reportOutputFileTransferFinished(ts, taskKey, filePath, size, executor);
        });
    }

    @Override
    public void recordCompatibleExecutors(String buildPath, String taskPath, long taskId, int compatibleExecutors) {
        Timestamp timestamp = clock.now();
        NamedTaskKey taskKey = NamedTaskKey.of(buildPath, taskPath, taskId);
        worker.execute(() -> {
            // The count of compatible executors is reported as the number of remote executors
            // requested.
            distributionStore.reportRemoteExecutorsRequested(timestamp, taskKey, compatibleExecutors);
        });
    }

    @Override
    public void recordRestrictedClassNames(String buildPath, String taskPath, long taskId, Map<LocationAwareExecutionStep.Restriction, Set<String>> classNamesByRestriction) {
        Timestamp timestamp = clock.now();
        NamedTaskKey taskKey = NamedTaskKey.of(buildPath, taskPath, taskId);
        // The map is not copied here before it is handed to the worker.
        worker.execute(() -> {
            distributionStore.updateClassNamesByRestriction(timestamp, taskKey, classNamesByRestriction);
        });
    }

    @Override
    public void recordTestDescriptors(String buildPath, String taskPath, long taskId, Set<TaskIdAllocator> testDescriptorIds) {
        Timestamp timestamp = clock.now();
        NamedTaskKey taskKey = NamedTaskKey.of(buildPath, taskPath, taskId);
        worker.execute(() -> {
            // The set of descriptor ids is handed to the worker as given, stamped with the call
            // time.
            distributionStore.updateTestDescriptorIds(timestamp, taskKey, testDescriptorIds);
        });
    }

}
