/*
 * Passes the events of the test acceleration client for one Test task on to the build scan's
 * TestAccelerationEvents. Every call carries the task's build path, task path and id, which are
 * copied once when the listener is made. The static start method builds the listener and, only
 * when the request enables distribution, records the executor request before returning it. The
 * client then calls the overridden event methods. close discards the task's distribution record.
 */
package com.torronix.enterprise.gradleplugin.testacceleration.internal;

import com.torronix.enterprise.testacceleration.client.execution.DiscoveryFinishedEvent;
import com.torronix.enterprise.testacceleration.client.execution.DiscoveryStartedEvent;
import com.torronix.enterprise.testacceleration.client.execution.DistributionConfig;
import com.torronix.enterprise.testacceleration.client.execution.TestAccelerationRequest;
import com.torronix.enterprise.testacceleration.client.executor.event.CompatibleExecutorsEvent;
import com.torronix.enterprise.testacceleration.client.executor.event.ExecutorAllocationEvent;
import com.torronix.enterprise.testacceleration.client.listener.EventListenerAdapter;
import com.torronix.enterprise.testacceleration.client.selection.PredictiveTestSelectionService;
import com.torronix.enterprise.testacceleration.client.selection.SelectionEvent;
import com.torronix.enterprise.testacceleration.client.selection.SelectionResult;
import com.torronix.enterprise.testacceleration.client.selection.TestSelection;
import com.torronix.enterprise.testacceleration.client.session.AgentIdentity;
import com.torronix.enterprise.testdistribution.broker.protocol.model.BuildRequirement;
import com.torronix.enterprise.testdistribution.broker.protocol.model.PoolId;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestId;
import com.torronix.scan.plugin.internal.testevents.TestAccelerationEvents;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.gradle.api.internal.project.taskfactory.TaskIdentity;

/**
 * Tells the build scan what test acceleration does for a Test task: which tests predictive test
 * selection kept, how it distributes the tests, their discovery, and the executors assigned to it
 * and released. Closing it ends the task's record.
 */
final class TestAccelerationEventsListener extends EventListenerAdapter {

    private final TestAccelerationEvents events;
    private final String buildPath;
    private final String taskPath;
    private final long taskId;
    private final PredictiveTestSelectionService.SelectionMode selectionMode;

    /**
     * The constructor is private, so listeners are only made through start and the executor
     * request is recorded at most once, when the listener is made.
     */
    private TestAccelerationEventsListener(TestAccelerationEvents events, TaskIdentity<?> task, PredictiveTestSelectionService.SelectionMode selectionMode) {
        this.events = events;
        this.buildPath = task.getBuildPath();
        this.taskPath = task.getTaskPath();
        this.taskId = task.getId();
        this.selectionMode = selectionMode;
    }

    /**
     * Records the distribution settings of the request, when it distributes the tests.
     */
    static TestAccelerationEventsListener start(TestAccelerationEvents events, TaskIdentity<?> task, TestAccelerationRequest request) {
        // The selection mode is taken from the request here because the selection callbacks do not
        // carry it.
        TestAccelerationEventsListener listener = new TestAccelerationEventsListener(events, task, request.getPredictiveTestSelectionConfig().getSelectionMode());
        DistributionConfig distribution = request.getTestDistributionConfig();
        if (distribution.isEnabled()) {
            // The wait timeout is sent in milliseconds, so 2 minutes becomes 120000. Each
            // requirement becomes its string form in a set, which drops duplicate strings.
            events.requestExecutors(listener.buildPath, listener.taskPath, listener.taskId, distribution.getMaxLocalExecutors(), distribution.getMaxRemoteExecutors(),
                distribution.isRemoteExecutionPreferred(), distribution.getWaitTimeout().toMillis(), request.getRetryConfig().getRetryInSameJvm(),
                distribution.getRequirements().stream().map(BuildRequirement::asString).collect(Collectors.toSet()));
        }
        return listener;
    }

    @Override
    public void onSelectionStarted(SelectionResult started) {
        // Only the mode is recorded when selection starts. The kept and left-out tests come in
        // onSelectionFinished.
        events.recordSelection(buildPath, taskPath, taskId, selectionMode);
    }

    /**
     * The selected and left-out test classes with the ids of their reasons; no selection is a failure.
     */
    @Override
    public void onSelectionFinished(SelectionEvent finished) {
        TestSelection selection = finished.getSelection();
        if (selection == null) {
            // A missing selection takes the failure path with the failure type and exception, and
            // no further details.
            events.recordSelectionFailure(buildPath, taskPath, taskId, finished.getFailureType(), finished.getException(), Optional.empty());
            return;
        }
        // Only left-out tests get durations, keyed by the test id's string. A test without an
        // estimate gets Duration.ZERO, so every left-out test has an entry.
        Map<String, Duration> notSelectedDurations = new HashMap<>();
        selection.getNotSelectedTestsByReason().values().forEach(tests -> tests.forEach(test ->
            notSelectedDurations.put(test.getValue(), selection.getEstimatedDurations().getOrDefault(test, Duration.ZERO))));
        events.recordSelectionResult(buildPath, taskPath, taskId, reasonIdsByClass(selection.getSelectedTestsByReason()),
            reasonIdsByClass(selection.getNotSelectedTestsByReason()), notSelectedDurations, selection.getSelectionProfile());
    }

    /**
     * Flattens reason to tests into test id string to reason id. If one test is listed under two
     * reasons, the reason iterated last wins the entry.
     */
    private static Map<String, Integer> reasonIdsByClass(Map<? extends TestSelection.SelectionReason, Set<TestId>> testsByReason) {
        Map<String, Integer> reasonIds = new HashMap<>();
        testsByReason.forEach((reason, tests) -> tests.forEach(test -> reasonIds.put(test.getValue(), reason.getId())));
        return reasonIds;
    }

    @Override
    public void onDiscoveryStarted(DiscoveryStartedEvent event) {
        events.recordDistributionStart(buildPath, taskPath, taskId);
    }

    @Override
    public void onDiscoveryFinished(DiscoveryFinishedEvent event) {
        events.recordDistributionEnd(buildPath, taskPath, taskId);
    }

    @Override
    public void onExecutorAssigned(ExecutorAllocationEvent event) {
        AgentIdentity executor = event.getExecutor();
        // The remote flag is true only for the REMOTE type. The pool name is null for an executor
        // without a pool.
        events.registerExecutor(buildPath, taskPath, taskId, executor.getName(), executor.getHostname(), poolName(executor), executor.getType() == AgentIdentity.Type.REMOTE);
    }

    @Override
    public void onExecutorReleased(ExecutorAllocationEvent event) {
        AgentIdentity executor = event.getExecutor();
        // Sends the same name, host, pool and remote flag that registerExecutor sent when the
        // executor was assigned.
        events.unregisterExecutor(buildPath, taskPath, taskId, executor.getName(), executor.getHostname(), poolName(executor), executor.getType() == AgentIdentity.Type.REMOTE);
    }

    @Override
    public void onCompatibleExecutorsFound(CompatibleExecutorsEvent event) {
        events.recordCompatibleExecutors(buildPath, taskPath, taskId, event.getCompatibleExecutorCount());
    }

    /**
     * Called once the task has finished with the client, so the build scan drops its distribution
     * record for this task.
     */
    void close() {
        events.discardDistribution(buildPath, taskPath, taskId);
    }

    private static String poolName(AgentIdentity executor) {
        // Gives null rather than an empty string when the executor belongs to no pool.
        return executor.getPoolId().map(PoolId::getValue).orElse(null);
    }
}
