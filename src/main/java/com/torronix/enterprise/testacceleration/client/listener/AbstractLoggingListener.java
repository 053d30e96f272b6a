/*
 * Turns execution, selection, session, partition and connection events into log messages, leaving
 * the actual output and level checks to subclasses through the abstract log and is-enabled
 * methods. Most handlers go through the lazy helpers, so their message arguments are built only
 * when the level they log at is on. Predictive selection results get the most handling: an
 * optional summary, per-reason test lists sorted by size, and, when inspection is on, prediction
 * scores, captured changes and a report written through the shared report writer. The
 * showStackTraces flag decides whether throwables and failure details are passed as log arguments
 * or replaced by null or a plain message.
 */
package com.torronix.enterprise.testacceleration.client.listener;

import com.torronix.enterprise.java.functional.Either;
import com.torronix.enterprise.java.util.Numbers;
import com.torronix.enterprise.java.lang.Plurals;
import com.torronix.enterprise.java.time.DurationFormatter;
import com.torronix.enterprise.testacceleration.client.connector.http.ErrorResponse;
import com.torronix.enterprise.testacceleration.client.session.AgentIdentity;
import com.torronix.enterprise.testacceleration.client.session.Execution;
import com.torronix.enterprise.testacceleration.client.execution.DiscoveryFinishedEvent;
import com.torronix.enterprise.testacceleration.client.execution.DistributionConfig;
import com.torronix.enterprise.testacceleration.client.execution.DistributionConfigRestrictedEvent;
import com.torronix.enterprise.testacceleration.client.execution.ExecutionStarted;
import com.torronix.enterprise.testacceleration.client.execution.SessionUpdate;
import com.torronix.enterprise.testacceleration.client.execution.SessionStarted;
import com.torronix.enterprise.testacceleration.client.executor.event.ExecutorAllocationEvent;
import com.torronix.enterprise.testacceleration.client.executor.event.ExecutorShutdownEvent;
import com.torronix.enterprise.testacceleration.client.executor.event.PartitionFinishedEvent;
import com.torronix.enterprise.testacceleration.client.executor.event.PartitionStartedEvent;
import com.torronix.enterprise.testacceleration.client.selection.PredictiveTestSelectionService;
import com.torronix.enterprise.testacceleration.client.selection.ConfigurationFailure;
import com.torronix.enterprise.testacceleration.client.selection.SelectionEvent;
import com.torronix.enterprise.testacceleration.client.selection.TestSelectionReportWriter;
import com.torronix.enterprise.testacceleration.client.selection.TestSelection;
import com.torronix.enterprise.testacceleration.client.selection.CapturedChanges;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.SessionId;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestId;

import java.net.URI;
import java.time.Duration;
import java.util.Comparator;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public abstract class AbstractLoggingListener extends EventListenerAdapter {

    /**
     * Negates the set size so larger groups sort first: sizes 3 and 7 become -3 and -7, so the
     * 7-test reason is logged before the 3-test one.
     */
    private static final Comparator<Map.Entry<? extends TestSelection.Reason, Set<TestId>>> BY_TEST_COUNT_DESC = Comparator.comparingInt(e -> (-1 * e.getValue().size()));

    /**
     * When false, failures are logged without their throwable: resultThrowable returns null and
     * connection failures log only the message and class name.
     */
    private final boolean showStackTraces;

    /**
     * Written only for inspection-enabled selections that carry debug data; flushReport is the
     * only other caller.
     */
    private final TestSelectionReportWriter reportWriter;

    protected AbstractLoggingListener(TestSelectionReportWriter testSelectionReportWriter, boolean showStackTraces) {
        this.showStackTraces = showStackTraces;
        this.reportWriter = testSelectionReportWriter;
    }

    protected abstract void logTrace(String message, Object... args);

    /**
     * The supplier is invoked only after isTraceEnabled passes, so costly argument building such
     * as formatting or string joining is skipped when trace is off.
     */
    protected void logTraceLazily(String message, Supplier<Object[]> argSupplier) {
        if (isTraceEnabled()) {
            logTrace(message, argSupplier.get());
        }
    }

    protected abstract void logDebug(String message, Object... args);

    protected void logDebugLazily(String message, Supplier<Object[]> argSupplier) {
        if (isDebugEnabled()) {
            logDebug(message, argSupplier.get());
        }
    }

    protected abstract void logInfo(String message, Object... args);

    protected void logInfoLazily(String message, Supplier<Object[]> argSupplier) {
        if (isInfoEnabled()) {
            logInfo(message, argSupplier.get());
        }
    }

    protected abstract void logDetail(String message, Object... args);

    protected abstract boolean isTraceEnabled();

    protected abstract boolean isDebugEnabled();

    protected abstract boolean isInfoEnabled();

    protected abstract boolean isDetailEnabled();

    /**
     * Only reached when showStackTraces is set and info logging is enabled, because the call sits
     * inside an info-level lazy supplier.
     */
    protected abstract Object formatFailure(DiscoveryFinishedEvent discoveryFailure);

    @Override
    public void onDiscoveryFinished(DiscoveryFinishedEvent evt) {
        // A null failure marks successful discovery; any non-null failure takes the failed branch
        // even if test plans are present.
        if (evt.getFailure() == null) {
            logInfo("Test discovery finished");
            // Test plans may be null, so the null check must come before iterating; each plan
            // produces one detail line with its requirements and ids.
            if (evt.getTestPlans() != null && isDetailEnabled()) {
                evt.getTestPlans().getTestPlans().forEach(p -> logDetail("Discovered the following TestPlan with restrictions {} and test ids: {}", p.getTestRequirements(), p.getTestIds()));
            }
        } else {
            logInfo("Test discovery failed");
            if (showStackTraces) {
                logInfoLazily("Test discovery failure: {}", () -> arguments(formatFailure(evt)));
            }
        }
    }

    @Override
    public void onDistributionConfigRestricted(DistributionConfigRestrictedEvent evt) {
        DistributionConfig partition = evt.getDistributionConfig();
        // Only two shapes are logged, one local and no remote executors, or no local and one
        // remote; any other restriction produces no output.
        if (partition.getMaxLocalExecutors() == 1 && Numbers.isEqual(partition.getMaxRemoteExecutors(), 0)) {
            logDebug("Restricting execution to a single local partition {}.", evt.getDescription());
        } else if (partition.getMaxLocalExecutors() == 0 && Numbers.isEqual(partition.getMaxRemoteExecutors(), 1)) {
            logDebug("Restricting execution to a single remote partition {}.", evt.getDescription());
        }
    }

    @Override
    public void onSelectionFinished(SelectionEvent selection) {
        TestSelection selectionResult = selection.getSelection();
        if (selectionResult != null) {

            // The count summary is built only at debug level, even though the all-selected message
            // goes to info.
            if (isDebugEnabled()) {
                int selectedTestsCount = selectionResult.getSelectedCount();
                int notSelectedTestsCount = selectionResult.getNotSelectedCount();

                // The all-selected message needs both debug and info; if info is off with nothing
                // skipped, the else branch still logs a debug summary such as 5 of 5 test classes
                // selected.
                if (notSelectedTestsCount == 0 && isInfoEnabled()) {
                    logInfo("Predictive Test Selection: all test classes selected");
                } else {
                    // For example 12 selected and 3 not selected gives 15, logged as 12 of 15 test
                    // classes selected.
                    int totalTestContainers = selectedTestsCount + notSelectedTestsCount;

                    // describeSelectionMode returns either an empty string or a phrase ending in a
                    // space, so the template stays well spaced before the saving part in both
                    // cases.
                    logDebug("Predictive Test Selection: {} of {} {} selected {}(saving {} serial time)",
                        selectedTestsCount,
                        totalTestContainers,
                        Plurals.pluralize(totalTestContainers, "test class", "test classes"),
                        describeSelectionMode(selection.getSelectionMode(), selectionResult.getSelectionProfile()),
                        DurationFormatter.formatWithUnits(selectionResult.getSavedSerialTime(), 2)
                    );
                }
            }

            boolean pstInspectionEnabled = selection.isInspectionEnabled();
            // Per-reason lists are logged when info is on, or when inspection is on and debug is
            // on; the same flag later picks debug or info for each line.
            if (shouldLogSelection(pstInspectionEnabled)) {
                logTestsByReason(selectionResult.getSelectedTestsByReason(), "Selected", pstInspectionEnabled);
                logTestsByReason(selectionResult.getNotSelectedTestsByReason(), "Not selected", pstInspectionEnabled);
            }

            if (pstInspectionEnabled) {
                Optional<TestSelection.DebugData> debugData = selectionResult.getDebugData();
                // With no debug data, neither the report nor the debug data is written; only the
                // explanatory debug line is logged.
                if (debugData.isPresent()) {
                    logSelectionDebugData(debugData.get(), selectionResult.getEstimatedDurations());
                    // The path is logged only if the writer exposes one after writing, and it is
                    // made absolute first.
                    reportWriter.write(selection);
                    reportWriter.getReportPath().ifPresent(path -> logDebug("Predictive Test Selection usage report is written to {}", path.toAbsolutePath()));
                } else {
                    logDebug("Predictive Test Selection was run in the debug mode, but no debug data was collected. " +
                                 "This happens when the single requested test class matches the must-run criteria.");
                }
            }
        } else {
            // A null selection result means every test class ran; the reason is the configuration
            // failure message or an empty string, and the exception is added only when stack
            // traces are shown.
            logTraceLazily("Predictive Test Selection selected all test classes due to: {}", () -> arguments(
                Optional.ofNullable(selection.getConfigurationFailure()).map(ConfigurationFailure::getMessage).orElse(""),
                showStackTraces ? selection.getException() : null
            ));
        }

        // Trace messages are emitted whether or not a selection result was produced.
        if (isTraceEnabled()) {
            selection.getTraceMessages().forEach(message -> logTrace(message));
        }
    }

    /**
     * RELEVANT_TESTS with no profile and any mode other than the two listed give an empty string,
     * so the summary then omits the mode phrase entirely.
     */
    private static String describeSelectionMode(PredictiveTestSelectionService.SelectionMode mode, Optional<PredictiveTestSelectionService.SelectionProfile> profile) {
        switch (mode) {
            case REMAINING_TESTS:
                return "in 'remaining tests' mode ";
            case RELEVANT_TESTS:
                return profile
                    .map(PredictiveTestSelectionService.SelectionProfile::getDisplayName)
                    .map(n -> "with profile '" + n + "' ")
                    .orElse("");
            default:
                return "";
        }
    }

    /**
     * Each reason gets one line, in order of descending test count via BY_TEST_COUNT_DESC.
     */
    private void logTestsByReason(Map<? extends TestSelection.Reason, Set<TestId>> testsByReason, String message, boolean showDetail) {
        testsByReason.entrySet().stream()
            .sorted(BY_TEST_COUNT_DESC)
            .forEach(e -> logTestsForReason(message, showDetail, e.getKey(), e.getValue()));
    }

    /**
     * The ids stream is consumed by exactly one branch. The full sorted list is used when detail
     * logging applies or there are at most 10 tests; otherwise the first 10 ids in set iteration
     * order are joined unsorted, so 25 tests give 10 names followed by (15 more).
     */
    private void logTestsForReason(String message, boolean showDetail, TestSelection.Reason reason, Set<TestId> tests) {
        Stream<String> ids = tests.stream().map(TestId::getLastSegment);
        String details;
        if (shouldLogSelectionDetail(showDetail) || tests.size() <= 10) {
            details = ids
                .sorted()
                .collect(Collectors.joining(", "));
        } else {
            details = ids
                .limit(10)
                .collect(Collectors.joining(", ")) + " (" + (tests.size() - 10) + " more)";
        }
        // The inspection flag moves these lines to debug; without it they go to info, matching the
        // condition in shouldLogSelection.
        if (showDetail) {
            logDebugLazily("{}: {} ({}x) - {}", () -> arguments(message, reason.getDescription(), tests.size(), details));
        } else {
            logInfoLazily("{}: {} ({}x) - {}", () -> arguments(message, reason.getDescription(), tests.size(), details));
        }
    }

    /**
     * Logs the request id and how long it took, the inference hash, one line per predicted test
     * container, then each change category in a fixed order.
     */
    private void logSelectionDebugData(TestSelection.DebugData selectionDebugData, Map<TestId, Duration> estimatedDurations) {
        logDebug("Predictive Test Selection request with ID {} took {}", selectionDebugData.getRequestId(), DurationFormatter.format(selectionDebugData.getSelectionDuration()));
        logDebug("Current inference data hash: {}", selectionDebugData.getInferenceDataHash());

        logDebug("Prediction results for requested test containers:");
        selectionDebugData.getPredictions().forEach((id, scores) ->
            logDebug("\t{}: score={}, modelFeatures={}, estimatedDuration={}",
                id.getLastSegment(),
                scores.getScore(),
                formatModelFeatures(scores.getModelFeatures()),
                DurationFormatter.formatOrDefault(estimatedDurations.get(id), "n/a"))
        );

        logCapturedChanges("source", selectionDebugData.getChanges().getSourceChanges());
        logCapturedChanges("dependency", selectionDebugData.getChanges().getDependencyChanges());
        logCapturedChanges("config", selectionDebugData.getChanges().getConfigChanges());
        logCapturedChanges("resource", selectionDebugData.getChanges().getResourceChanges());
        logCapturedChanges("build input", selectionDebugData.getChanges().getBuildInputChanges());
        logCapturedChanges("external input", selectionDebugData.getChanges().getExternalInputChanges());
        logCapturedChanges("workspace input", selectionDebugData.getChanges().getWorkspaceInputChanges());
    }

    /**
     * Sorting by key gives stable output: {b=2.0, a=1.0} becomes [a=1.0, b=2.0]; an empty map
     * yields [].
     */
    private static String formatModelFeatures(Map<String, Float> modelFeatures) {
        String features = modelFeatures.entrySet().stream()
            .sorted(Map.Entry.comparingByKey())
            .map(e -> e.getKey() + "=" + e.getValue())
            .collect(Collectors.joining(", "));
        return "[" + features + "]";
    }

    /**
     * Nothing is logged for an empty change set; otherwise added, changed and deleted entries each
     * appear in sorted order under one header.
     */
    private void logCapturedChanges(String type, CapturedChanges.FileChanges changes) {
        if (!changes.isEmpty()) {
            logDebug("Captured {} changes:", type);
            changes.getAdded().stream().sorted().forEach(i -> logDebug("\t{} [ADDED]", i));
            changes.getChanged().stream().sorted().forEach(i -> logDebug("\t{} [CHANGED]", i));
            changes.getDeleted().stream().sorted().forEach(i -> logDebug("\t{} [DELETED]", i));
        }
    }

    /**
     * Variant for categories given as a plain set of names, each tagged UPDATED because no add,
     * change or delete split is available.
     */
    private void logCapturedChanges(String type, Set<String> updates) {
        if (!updates.isEmpty()) {
            logDebug("Captured {} changes:", type);
            updates.stream().sorted().forEach(i -> logDebug("\t{} [UPDATED]", i));
        }
    }

    /**
     * Both conditions are evaluated at call time, so a subclass changing levels at runtime is
     * honoured.
     */
    private boolean shouldLogSelection(boolean pstInspectionEnabled) {
        return isInfoEnabled()
            || (pstInspectionEnabled && isDebugEnabled());
    }

    /**
     * The argument is the inspection flag: the full list is shown when detail is on, or when
     * inspection and info are both on.
     */
    private boolean shouldLogSelectionDetail(boolean pstInspectionEnabled) {
        return isDetailEnabled()
            || (pstInspectionEnabled && isInfoEnabled());
    }

    @Override
    public void onPartitioningFinished(ExecutionStarted evt) {
        logInfoLazily("Partitioned test set into {} partitions", () -> arguments(evt.getTestPartitionCount()));
    }

    @Override
    public void onSessionOpened(SessionStarted evt) {
        logInfoLazily("Session {} opened on {}", () -> arguments(evt.getSession().getSessionId(), evt.getSession().getExecutor().getDisplayName()));
    }

    @Override
    public void onPartitionStarted(Execution execution, PartitionStartedEvent evt) {
        logInfoLazily("Partition {} started on {}", () -> arguments(execution.getPartitionNumber(), execution.getExecutor().getDisplayName()));
    }

    @Override
    public void onPartitionFinished(Execution execution, PartitionFinishedEvent evt) {
        PartitionFinishedEvent.Result result = evt.getResult();
        int partition = execution.getPartitionNumber();
        String executor = execution.getExecutor().getDisplayName();

        // PASSED and NOT_PASSED share one message whose passed value is true only for PASSED.
        switch (result.getStatus()) {
            case PASSED: // fall-through
            case NOT_PASSED:
                logInfoLazily("Partition {} finished on {} (passed = {}, retries = {})", () -> arguments(partition, executor, result.getStatus() == PartitionFinishedEvent.Result.Status.PASSED, result.getRetries()));
                break;
            case INCOMPLETE:
                logInfoLazily("Partition {} incomplete due to {} disconnecting unexpectedly", () -> arguments(partition, executor));
                break;
            case CANCELLED:
                // The throwable is passed as an extra argument beyond the two placeholders, and is
                // null unless stack traces are shown; how it is rendered is up to the subclass
                // logInfo.
                logInfoLazily("Partition {} cancelled on {}", () -> arguments(partition, executor, resultThrowable(result)));
                break;
            case FAILURE: // fall-through
            case ERROR:
                logInfoLazily("Partition {} failed on {}", () -> arguments(partition, executor, resultThrowable(result)));
                break;
        }
    }

    /**
     * Central point for the showStackTraces rule on partition failures, used by both the cancelled
     * and failed cases.
     */
    private Throwable resultThrowable(PartitionFinishedEvent.Result result) {
        return showStackTraces ? result.getFailure() : null;
    }

    @Override
    public void onSessionClosed(SessionUpdate evt) {
        SessionId session = evt.getSessionId();
        AgentIdentity executor = evt.getSession().getExecutor();

        // For INCOMPLETE, a session that held partitions logs at trace because its tests are
        // rescheduled, while one with no partitions logs at info.
        switch(evt.getOutcome()) {
            case COMPLETE:
                logInfoLazily("Session {} closed on {}", () -> arguments(session, executor.getDisplayName()));
                break;
            case INCOMPLETE:
                if (evt.getNumPartitions() > 0) {
                    logTraceLazily("Session {} incomplete due to {} disconnecting unexpectedly. Affected tests will be rescheduled.", () -> arguments(session, executor.getDisplayName()));
                } else {
                    logInfoLazily("Session {} incomplete due to {} disconnecting unexpectedly; no tests affected.", () -> arguments(session, executor.getDisplayName()));
                }
                break;
            case CANCELLED:
                logInfoLazily("Session {} cancelled on {}", () -> arguments(session, executor.getDisplayName()));
                break;
            case ERROR:
                logInfoLazily("Session {} failed on {}", () -> arguments(session, executor.getDisplayName()));
                break;
        }
    }

    @Override
    public void onConnectionRetry(URI serverUrl, long failedConnectAttempts) {
        // Zero failed attempts means the first connection succeeded, so nothing is logged.
        if (failedConnectAttempts > 0) {
            logDebugLazily("Successfully connected to Develocity server at {} after {} failed {}.", () ->
                arguments(serverUrl, failedConnectAttempts, Plurals.pluralize(failedConnectAttempts, "attempt", "attempts")));
        }
    }

    @Override
    public void onConnectionAttemptFailed(URI serverUrl, long attemptNo, Either<ErrorResponse, Throwable> evt) {
        // The left side is an HTTP error response, logged with its status code; the right side is
        // a throwable.
        evt.handle(
            result -> logTraceLazily(
                "Connection attempt #{} to Develocity server at {} failed with response status {}.",
                () -> arguments(attemptNo, serverUrl, result.getStatusCode())),
            throwable -> {
                // With stack traces shown or info on, the throwable itself is passed; otherwise
                // only its message and class name go into the text.
                if (showStackTraces || isInfoEnabled()) {
                    logTraceLazily("Connection attempt #{} to Develocity server at {} failed.", () -> arguments(attemptNo, serverUrl, throwable));
                } else {
                    logTraceLazily("Connection attempt #{} to Develocity server at {} failed: {} ({}).", () ->
                        arguments(attemptNo, serverUrl, Objects.requireNonNull(throwable).getMessage(), throwable.getClass().getName()));
                }
            }
        );
    }

    @Override
    public void onConnectionLost(URI serverUrl) {
        // Logged directly rather than lazily, since the only argument is already available.
        logTrace("Connection to Develocity server at {} was closed unexpectedly; will attempt to reconnect.", serverUrl);
    }

    @Override
    public void onExecutorAssigned(ExecutorAllocationEvent evt) {
        logInfoLazily("Executor assigned: {}", () -> arguments(evt.getExecutor().getName()));
    }

    @Override
    public void onExecutorShutdown(ExecutorShutdownEvent evt) {
        // Executor and reason are read inside the supplier, so the event is not touched when info
        // is off.
        logInfoLazily("Agent {} on {} is shutting down (reason: {}) and will be released after the current partition.", () -> {
            AgentIdentity executor = evt.getExecutor();
            String reason = evt.getReason();

            return arguments(executor.getName(), executor.getHostname(), reason);
        });
    }

    @Override
    public void onExecutorReleased(ExecutorAllocationEvent evt) {
        logInfoLazily("Executor released: {}", () -> arguments(evt.getExecutor().getName()));
    }

    /**
     * Lets lambdas return a varargs list as the Object[] that the lazy helpers expect.
     */
    public static Object[] arguments(Object... args) {
        return args;
    }

    /**
     * Hands off to the report writer, which this listener shares with the selection handler.
     */
    public void flushReport() {
        reportWriter.flush();
    }

}
