/*
 * Declares the callbacks through which test acceleration reports selection and distribution
 * activity for a test task. Every method names the task by build path, task path and task id, and
 * every method returns void, so the receiver gives the caller no result.
 */
package com.torronix.scan.plugin.internal.testevents;

import com.torronix.enterprise.testacceleration.client.execution.LocationAwareExecutionStep;
import com.torronix.enterprise.testacceleration.client.selection.ConfigurationFailure;
import com.torronix.enterprise.testacceleration.client.selection.PredictiveTestSelectionService;
import com.torronix.scan.plugin.internal.testdistribution.TaskIdAllocator;

import java.nio.file.Path;
import java.time.Duration;
import java.time.Instant;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * Receives Predictive Test Selection and Test Distribution events of test tasks.
 */
public interface TestAccelerationEvents {

    // Predictive Test Selection

    void recordSelection(String buildPath, String taskPath, long taskId, PredictiveTestSelectionService.SelectionMode selectionMode);

    /**
     * Reports a completed selection as maps of selected and not-selected classes, plus durations
     * given only for the not-selected ones; the profile may be empty.
     */
    void recordSelectionResult(String buildPath, String taskPath, long taskId, Map<String, Integer> selectedTestClasses, Map<String, Integer> notSelectedTestClasses, Map<String, Duration> notSelectedTestClassDurations, Optional<PredictiveTestSelectionService.SelectionProfile> selectionProfile);

    /**
     * Failure counterpart of recordSelectionResult. It carries the failure type and cause with the
     * same optional profile.
     */
    void recordSelectionFailure(String buildPath, String taskPath, long taskId, ConfigurationFailure failureType, Throwable failure, Optional<PredictiveTestSelectionService.SelectionProfile> selectionProfile);


    // Test Distribution

    void recordForkSettings(String buildPath, String taskPath, long taskId, int maxParallelForks, int forkEvery);

    /**
     * Together with recordDistributionEnd, marks the bounds of a distribution run for the task.
     */
    void recordDistributionStart(String buildPath, String taskPath, long taskId);

    void recordDistributionEnd(String buildPath, String taskPath, long taskId);

    /**
     * The local executor limit is a primitive int, while the remote limit is a boxed Integer.
     */
    void requestExecutors(String buildPath, String taskPath, long taskId, int maxLocalExecutors, Integer maxRemoteExecutors, boolean remoteExecutionPreferred, long waitTimeout, boolean retryInSameJvm, Set<String> requirements);

    /**
     * Executors are identified by name, hostname, pool id and a remote flag, the same four fields
     * as in registerExecutor.
     */
    void unregisterExecutor(String buildPath, String taskPath, long taskId, String name, String hostname, String poolId, boolean isRemote);

    /**
     * Takes only the task identity, with no time and no executor.
     */
    void discardDistribution(String buildPath, String taskPath, long taskId);

    void registerExecutor(String buildPath, String taskPath, long taskId, String name, String hostname, String poolId, boolean isRemote);

    /**
     * File callbacks carry their own Instant instead of leaving the time to the receiver.
     */
    void recordFileForExecutor(String buildPath, String taskPath, long taskId, Instant instant, Path filePath, String name, String hostname, String poolId, boolean isRemote);

    /**
     * Adds a size to the same data as recordFileForExecutor.
     */
    void recordFileWithSizeForExecutor(String buildPath, String taskPath, long taskId, Instant instant, Path filePath, long size, String name, String hostname, String poolId, boolean isRemote);

    /**
     * Names a file without tying it to any executor.
     */
    void recordFile(String buildPath, String taskPath, long taskId, Instant instant, Path filePath);

    /**
     * Adds a size to the same data as recordFile.
     */
    void recordFileWithSize(String buildPath, String taskPath, long taskId, Instant instant, Path filePath, long size);

    /**
     * Carries a single count of compatible executors for the task.
     */
    void recordCompatibleExecutors(String buildPath, String taskPath, long taskId, int compatibleExecutors);

    /**
     * Class names are grouped by execution restriction.
     */
    void recordRestrictedClassNames(String buildPath, String taskPath, long taskId, Map<LocationAwareExecutionStep.Restriction, Set<String>> classNamesByRestriction);

    /**
     * Test descriptor ids are passed as a set of TaskIdAllocator values.
     */
    void recordTestDescriptors(String buildPath, String taskPath, long taskId, Set<TaskIdAllocator> testDescriptorIds);

}
