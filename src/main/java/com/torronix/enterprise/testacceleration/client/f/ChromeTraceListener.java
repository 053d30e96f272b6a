/*
 * Converts test acceleration callbacks into Chrome trace events and streams them through a
 * TraceEventWriter to a JSON file. The constructor writes metadata and a begin event for the whole
 * task, and close writes the matching end event, which carries executor counts and transfer
 * totals, before closing the writer. Client phases go to process 1 on the calling thread's id.
 * Each executor gets its own process id from factoryFor; its lifetime, sessions, partitions and
 * output transfers go on thread 0, and its tests go on the thread id each test reports. Begin and
 * end events pair by process and thread, so callbacks must arrive in start/finish order, while
 * uploads use async events paired by id.
 */
package com.torronix.enterprise.testacceleration.client.f;

import com.torronix.enterprise.immutables.annotations.SerializationFriendlyHiddenImmutables;
import com.torronix.enterprise.java.Preconditions;
import com.torronix.enterprise.testacceleration.client.session.Execution;
import com.torronix.enterprise.testacceleration.client.session.AgentIdentity;
import com.torronix.enterprise.testacceleration.client.session.Session;
import com.torronix.enterprise.testacceleration.client.execution.TestAccelerationRequest;
import com.torronix.enterprise.testacceleration.client.execution.DiscoveryFinishedEvent;
import com.torronix.enterprise.testacceleration.client.execution.DiscoveryStartedEvent;
import com.torronix.enterprise.testacceleration.client.execution.DistributionConfig;
import com.torronix.enterprise.testacceleration.client.execution.ExecutionStarted;
import com.torronix.enterprise.testacceleration.client.execution.ExecutionEnded;
import com.torronix.enterprise.testacceleration.client.execution.SessionUpdate;
import com.torronix.enterprise.testacceleration.client.execution.SessionStarted;
import com.torronix.enterprise.testacceleration.client.execution.HistoricalExecutionTimes;
import com.torronix.enterprise.testacceleration.client.execution.ExecutionTimeRecord;
import com.torronix.enterprise.testacceleration.client.execution.TotalTestCountRecord;
import com.torronix.enterprise.testacceleration.client.executor.WorkspaceOptions;
import com.torronix.enterprise.testacceleration.client.executor.event.CompatibleExecutorsEvent;
import com.torronix.enterprise.testacceleration.client.executor.event.ExecutorAllocationEvent;
import com.torronix.enterprise.testacceleration.client.executor.event.ExecutorShutdownEvent;
import com.torronix.enterprise.testacceleration.client.executor.event.FileTransferFinishedEvent;
import com.torronix.enterprise.testacceleration.client.executor.event.FileTransferStartedEvent;
import com.torronix.enterprise.testacceleration.client.executor.event.PartitionFinishedEvent;
import com.torronix.enterprise.testacceleration.client.executor.event.PartitionStartedEvent;
import com.torronix.enterprise.testacceleration.client.executor.event.RemoteExecutorsRequestedEvent;
import com.torronix.enterprise.testacceleration.client.listener.EventListenerAdapter;
import com.torronix.enterprise.testacceleration.client.selection.SelectionEvent;
import com.torronix.enterprise.testacceleration.client.selection.SelectionResult;
import com.torronix.enterprise.testacceleration.client.selection.TestSelection;
import com.torronix.enterprise.testdistribution.broker.protocol.model.BuildRequirement;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.ProxyRequestMessage;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.ProxyResponseMessage;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestDiscoveryResult;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestId;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestPlan;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestResult;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.RetryConfig;

import java.nio.file.Path;
import java.time.Duration;
import java.time.Instant;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.annotation.concurrent.NotThreadSafe;

import org.immutables.value.Value;

/**
 * Listener that writes test acceleration events as Chrome trace events.
 */
@NotThreadSafe
public class ChromeTraceListener extends EventListenerAdapter {

    /**
     * Set by close; writeEvent checks it so callbacks after close write nothing, and compareAndSet
     * turns a second close into a no-op.
     */
    private final AtomicBoolean closed = new AtomicBoolean();

    /**
     * Tests started without a parent id; they get no trace event, and onTestFinished consumes
     * their finish through this set.
     */
    private final Set<TestId> parentlessTestIds = new HashSet<>();

    private final TraceEventWriter writer;

    /**
     * Factory for the client itself with process id 1; executor factories start at 2 (see
     * nextExecutorPid) so the ids never collide.
     */
    private final TraceEventFactory factory = new TraceEventFactory(1L);
    /**
     * One factory per executor, created lazily by factoryFor, so every event of one executor
     * shares one process id.
     */
    private final Map<AgentIdentity, TraceEventFactory> processFactories = new HashMap<>();
    /**
     * Begin events of uploads in flight, keyed by path; endFileTransfer takes the begin back out
     * to reuse its id, name and categories for the async end.
     */
    private final Map<Path, TraceEvent> pendingFileTransfers = new HashMap<>();

    /**
     * Running totals per transfer kind, written as arguments of the summary end event by
     * writeSummary.
     */
    private final TransferStats workerJarStats = new TransferStats();
    private final TransferStats inputFileStats = new TransferStats();
    private final TransferStats outputFileStats = new TransferStats();
    /**
     * Distinct executors seen and the connect wait of each remote one.
     */
    private final ExecutorStats executorStats = new ExecutorStats();

    /**
     * Start message per traced test, kept so the finish can close the begin on the same thread id.
     */
    private final Map<TestId, ProxyResponseMessage> startedTests = new HashMap<>();

    /**
     * Empty until onHistoricalExecutionTimesReceived replaces it, so tests started earlier get no
     * estimatedDurationMillis argument.
     */
    private HistoricalExecutionTimes historicalTimes = HistoricalExecutionTimes.empty();
    /**
     * Process ids handed out by factoryFor in order of first sight: the first executor gets 2, the
     * next 3, and so on.
     */
    private long nextExecutorPid = 2L;
    /**
     * Async ids for upload events, shared by worker jar and input file uploads; only a begin for a
     * path with no pending transfer consumes an id.
     */
    private long nextFileTransferId = 1L;

    /**
     * Writes the opening metadata and task begin event at once, so the file has content before any
     * callback arrives.
     */
    public ChromeTraceListener(Path outputJsonFile, TestAccelerationRequest request) {
        this.writer = new TraceEventWriter(outputJsonFile);
        writeSessionMetadata(request);
    }

    public void close() {
        // The flag is set before writeSummary runs, which is why writeSummary calls emit directly
        // rather than writeEvent.
        if (closed.compareAndSet(false, true)) {
            writeSummary();
            writer.close();
        }
    }

    /**
     * Names and sorts process 1 and the current thread, then opens a begin event named after the
     * task path with the configuration as arguments; the end event from writeSummary closes it, so
     * close has to run on a thread with the same id for the pair to match.
     */
    private void writeSessionMetadata(TestAccelerationRequest request) {
        // One timestamp is shared by all five events.
        Instant instant = Instant.now();
        DistributionConfig distributionConfig = request.getTestDistributionConfig();
        writeEvent(factory.processName("testDistributionClient", instant));
        writeEvent(factory.processSortIndex(instant));
        writeEvent(factory.threadName(currentThreadId(), "task/goal (tid " + currentThreadId() + ")", instant));
        // The thread id doubles as the thread's sort index.
        writeEvent(factory.threadSortIndex(currentThreadId(), currentThreadId(), instant));
        writeEvent(factory.beginEvent(currentThreadId(), request.getTestTargetIdentifier().getTaskPath(), instant)
            .putArguments(
                "requirements",
                distributionConfig.getRequirements().stream()
                    .map(BuildRequirement::asString)
                    .collect(Collectors.toList())
            )
            .putArguments("maxLocalExecutors", distributionConfig.getMaxLocalExecutors())
            .putArguments("maxRemoteExecutors", distributionConfig.getMaxRemoteExecutors() != null ? distributionConfig.getMaxRemoteExecutors() : "n/a")
            .putArguments("retryConfig", retryConfigToMap(request.getRetryConfig()))
            .putArguments("processedResources", processedResourcesToMap(request.getWorkspaceOptions().getProcessedResources())));
    }

    /**
     * TreeMap orders the keys alphabetically: maxFailures, maxRetries, retryInSameJvm.
     */
    private static Map<String, Object> retryConfigToMap(RetryConfig retryConfig) {
        Map<String, Object> map = new TreeMap<>();
        map.put("maxRetries", retryConfig.getMaxRetries());
        map.put("maxFailures", retryConfig.getMaxFailures());
        map.put("retryInSameJvm", retryConfig.getRetryInSameJvm());
        return map;
    }

    /**
     * Keyed by resource name in input order, so a repeated name replaces the earlier entry; file
     * paths are written in absolute form.
     */
    private static Map<String, Object> processedResourcesToMap(List<WorkspaceOptions.ProcessedResources> processedResourceFiles) {
        LinkedHashMap<String, Object> map = new LinkedHashMap<>();
        processedResourceFiles.forEach(resource -> {
            Map<String, Object> entry = new LinkedHashMap<>();
            entry.put("charset", resource.getCharset().name());
            entry.put("files", resource.getFiles().stream().map(path -> path.toAbsolutePath().toString()).collect(Collectors.toList()));
            map.put(resource.getName(), entry);
        });
        return map;
    }

    /**
     * Counts come from executorStats by executor type and totals from the three TransferStats; the
     * event ends the task begin written by writeSessionMetadata.
     */
    private void writeSummary() {
        emit(factory.endEvent(currentThreadId(), Instant.now())
            .putArguments("assignedLocalExecutors", executorStats.localCount())
            .putArguments("assignedRemoteExecutors", executorStats.remoteCount())
            .putArguments("workerJarStats", workerJarStats.toMap())
            .putArguments("inputFileStats", inputFileStats.toMap())
            .putArguments("outputFileStats", outputFileStats.toMap())
            .build());
    }

    @Override
    public void onDiscoveryStarted(DiscoveryStartedEvent event) {
        // Closed by the end event in onDiscoveryFinished on the same thread.
        writeEvent(factory.beginEvent(currentThreadId(), "Test discovery", event.getInstant())
            .categories("discovery"));
    }

    @Override
    public void onDiscoveryFinished(DiscoveryFinishedEvent event) {
        // Success means the event reports no failure; plan details are added only when a result is
        // present.
        ImmutableTraceEvent.Builder eventBuilder = factory.endEvent(currentThreadId(), event.getInstant())
            .putArguments("success", event.getFailure() == null);

        TestDiscoveryResult testPlans = event.getResult();
        if (testPlans != null) {
            eventBuilder.putArguments("totalTestCount", testPlans.totalTestCount());
            eventBuilder.putArguments("testPlans",
                testPlans.getTestPlans().stream().map(ChromeTraceListener::testPlanToMap).collect(Collectors.toList()));
        }

        writeEvent(eventBuilder);
    }

    @Override
    public void onSelectionStarted(SelectionResult selectionEvent) {
        writeEvent(factory.beginEvent(currentThreadId(), "Test selection", selectionEvent.getInstant())
            .categories("selection"));
    }

    @Override
    public void onSelectionFinished(SelectionEvent selectionEvent) {
        // A null failure type means success; the type's name is added only on failure.
        boolean success = selectionEvent.getFailureType() == null;
        ImmutableTraceEvent.Builder eventBuilder = factory.endEvent(currentThreadId(), selectionEvent.getInstant())
            .putArguments("success", success);
        if (!success) {
            eventBuilder.putArguments("failureType", selectionEvent.getFailureType().name());
        }

        TestSelection selection = selectionEvent.getSelection();
        if (selection != null) {
            eventBuilder.putArguments("selected", selection.getSelectedCount());
            eventBuilder.putArguments("notSelected", selection.getNotSelectedCount());
            eventBuilder.putArguments("savings", com.torronix.enterprise.java.time.DurationFormatter.format(selection.getSavedSerialTime()));
        }

        writeEvent(eventBuilder);
    }

    @Override
    public void onHistoricalExecutionTimesRequested(TotalTestCountRecord record) {
        writeEvent(factory.beginEvent(currentThreadId(), "Historical execution times request", record.getInstant())
            .categories("discovery")
            .putArguments("totalTestCount", record.getTotalTestCount()));
    }

    @Override
    public void onHistoricalExecutionTimesReceived(ExecutionTimeRecord record) {
        // Stored before writing so later onTestStarted calls can attach estimated durations.
        historicalTimes = record.getHistoricalExecutionTimes();
        writeEvent(factory.endEvent(currentThreadId(), record.getInstant())
            .categories("discovery")
            .putArguments("availableHistoricalExecutionTimes", record.getHistoricalExecutionTimes().size()));
    }

    @Override
    public void onPartitioningStarted(ExecutionEnded event) {
        writeEvent(factory.beginEvent(currentThreadId(), "Test partitioning", event.getInstant())
            .categories("discovery")
            .putArguments("totalTestCount", event.getTotalTestCount())
            .putArguments("unknownHistoryPartitionSize", event.getUnknownHistoryPartitionSize() == null ? "n/a" : event.getUnknownHistoryPartitionSize())
            .putArguments("maxPartitionSize", event.getMaxPartitionSize() == null ? "n/a" : event.getMaxPartitionSize())
        );
    }

    @Override
    public void onPartitioningFinished(ExecutionStarted status) {
        writeEvent(factory.endEvent(currentThreadId(), status.getInstant())
            .categories("discovery")
            .putArguments("partitions", status.getTestPartitionCount())
            .putArguments("availableHistoricalExecutionTimes", status.getHistoricalExecutionTimeRecord().size()));
    }

    @Override
    public void onRemoteExecutorsRequested(RemoteExecutorsRequestedEvent event) {
        // Marks the start from which recordExecutor measures each remote executor's wait; it must
        // be set before any remote executor is assigned.
        executorStats.setStart(event.getInstant());
        writeEvent(
            factory.beginEvent(currentThreadId(), "Remote executors requested", event.getInstant())
        );
    }

    @Override
    public void onCompatibleExecutorsFound(CompatibleExecutorsEvent event) {
        writeEvent(
            factory.endEvent(currentThreadId(), event.getInstant())
                .putArguments("compatibleExecutors", event.getCompatibleExecutorCount())
        );
    }

    @Override
    public void onExecutorAssigned(ExecutorAllocationEvent e) {
        AgentIdentity executorDescriptor = e.getExecutor();
        Instant instant = e.getInstant();

        executorStats.recordExecutor(executorDescriptor, instant);

        TraceEventFactory traceEventFactory = factoryFor(executorDescriptor);
        String description = executorDescriptor.getName();
        // A remote executor whose hostname differs from its name gets the hostname appended, e.g.
        // name "agent-1" with hostname "host-a" gives "agent-1 (host-a)".
        if (executorDescriptor.getType() == AgentIdentity.Type.REMOTE && !executorDescriptor.getHostname().equals(description)) {
            description += String.format(" (%s)", executorDescriptor.getHostname());
        }
        // Metadata for the executor's process and thread 0, then a begin on thread 0 spanning the
        // executor's lifetime, closed by onExecutorReleased after its sessions and partitions have
        // ended.
        writeEvent(traceEventFactory.processName(description, instant));
        writeEvent(traceEventFactory.processSortIndex(instant));
        writeEvent(traceEventFactory.threadName(0, description, instant));
        writeEvent(traceEventFactory.threadSortIndex(0, 0, instant));
        writeEvent(traceEventFactory.beginEvent(0, description, instant)
            .putArguments("id", executorDescriptor.getId())
            .putArguments("hostname", executorDescriptor.getHostname())
            .putArguments("type", executorDescriptor.getType().name()));
    }

    @Override
    public void onExecutorShutdown(ExecutorShutdownEvent e) {
        AgentIdentity executorDescriptor = e.getExecutor();
        String reason = e.getReason();
        // Instant marker only; it does not close the executor's begin event.
        writeEvent(factoryFor(executorDescriptor).instantEvent(0, "Agent shutdown", e.getInstant())
            .putArguments("reason", reason));
    }

    @Override
    public void onExecutorReleased(ExecutorAllocationEvent e) {
        AgentIdentity executorDescriptor = e.getExecutor();
        TraceEventFactory traceEventFactory = factoryFor(executorDescriptor);
        ImmutableTraceEvent.Builder endEvent = traceEventFactory.endEvent(0, e.getInstant());
        // Wait time applies only to remote executors; "n/a" when none was recorded.
        if (executorDescriptor.getType() == AgentIdentity.Type.REMOTE) {
            Duration duration = executorStats.waitTimesByExecutor.get(executorDescriptor);
            endEvent.putArguments("waitTime", duration != null ? com.torronix.enterprise.java.time.DurationFormatter.format(duration) : "n/a");
        }
        writeEvent(endEvent);
    }

    @Override
    public void onWorkerJarUploadStarted(FileTransferStartedEvent event) {
        // Uploads are keyed by path alone, so two uploads of one path in flight share a single
        // start entry.
        workerJarStats.recordStart(TransferStats.TransferKey.of(event.getPath()), event.getInstant());
        beginFileTransfer(event, "Worker jar upload");
    }

    @Override
    public void onWorkerJarUploadFinished(FileTransferFinishedEvent event) {
        workerJarStats.recordEnd(TransferStats.TransferKey.of(event.getPath()), event.getInstant(), event.getBytes());
        endFileTransfer(event);
    }

    @Override
    public void onSessionOpening(SessionStarted event) {
        // Session begin on the executor's thread 0, closed by onSessionClosed; opened and closing
        // are instant markers in between.
        writeEvent(factoryFor(event.getSession())
            .beginEvent(0, "Session #" + event.getSession().getNumber(), event.getInstant()));
    }

    @Override
    public void onSessionOpened(SessionStarted event) {
        writeEvent(factoryFor(event.getSession())
            .instantEvent(0, "Session opened", event.getInstant()));
    }

    @Override
    public void onSessionClosing(SessionStarted event) {
        writeEvent(factoryFor(event.getSession())
            .instantEvent(0, "Session closing", event.getInstant()));
    }

    @Override
    public void onSessionClosed(SessionUpdate sessionUpdate) {
        writeEvent(factoryFor(sessionUpdate.getSession())
            .endEvent(0, sessionUpdate.getInstant())
            .putArguments("outcome", sessionUpdate.getOutcome()));
    }

    @Override
    public void onPartitionStarted(Execution execution, PartitionStartedEvent event) {
        // Nested inside the session's begin on thread 0, so onPartitionFinished has to arrive
        // before the session closes.
        writeEvent(factoryFor(execution)
            .beginEvent(0, "Partition #" + execution.getPartitionNumber(), event.getInstant())
            .putArguments("size", event.getTests().size())
            .putArguments("estimatedDurationMillis", event.getEstimatedDuration().toMillis())
            .putArguments("retryCount", event.getRetryCount()));
    }

    @Override
    public void onPartitionFinished(Execution execution, PartitionFinishedEvent event) {
        writeEvent(factoryFor(execution)
            .endEvent(0, event.getInstant())
            .putArguments("status", event.getResult().getStatus())
            .color(colorFor(event.getResult().getStatus())));
    }

    @Override
    public void onInputFileUploadStarted(FileTransferStartedEvent event) {
        inputFileStats.recordStart(TransferStats.TransferKey.of(event.getPath()), event.getInstant());
        beginFileTransfer(event, "Input file upload");
    }

    @Override
    public void onInputFileUploadFinished(FileTransferFinishedEvent event) {
        inputFileStats.recordEnd(TransferStats.TransferKey.of(event.getPath()), event.getInstant(), event.getBytes());
        endFileTransfer(event);
    }

    @Override
    public void onOutputFileTransferStarted(AgentIdentity agent, FileTransferStartedEvent transferStart) {
        // Keyed by path and agent, so the same path from different agents is tracked separately;
        // drawn as begin/end on the agent's thread 0 instead of async.
        outputFileStats.recordStart(TransferStats.TransferKey.of(transferStart.getPath(), agent), transferStart.getInstant());
        writeEvent(factoryFor(agent).beginEvent(0, "Output file transfer", transferStart.getInstant())
            .categories("file_transfer")
            .putArguments("path", transferStart.getPath().toString()));
    }

    @Override
    public void onOutputFileTransferFinished(AgentIdentity agent, FileTransferFinishedEvent transferEnd) {
        outputFileStats.recordEnd(TransferStats.TransferKey.of(transferEnd.getPath(), agent), transferEnd.getInstant(), transferEnd.getBytes());
        writeEvent(factoryFor(agent).endEvent(0, transferEnd.getInstant())
            .putArguments("bytes", transferEnd.getBytes()));
    }

    @Override
    public void onTestStarted(Execution execution, ProxyResponseMessage started) {
        // Only tests with a parent id are traced; the rest are remembered so their finish is
        // skipped.
        if (started.getTestInfo().getParentId() != null) {
            ImmutableTraceEvent.Builder eventBuilder = factoryFor(execution)
                .beginEvent(started.getThreadId(), started.getTestInfo().getTechnicalName(), started.getInstant())
                .categories("test")
                .putArguments("id", started.getTestId().getValue())
                .putArguments("parent", started.getTestInfo().getParentId().getValue())
                .putArguments("type", started.getTestInfo().getType())
                .putArguments("technicalName", started.getTestInfo().getTechnicalName())
                .putArguments("displayName", started.getTestInfo().getDisplayName());
            // Adds the historical duration in milliseconds only when one is known for this test
            // id.
            historicalTimes.getDuration(started.getTestId()).map(Duration::toMillis)
                .ifPresent(duration -> eventBuilder.putArguments("estimatedDurationMillis", duration));
            writeEvent(eventBuilder);
            // Kept until onTestFinished needs its thread id.
            startedTests.put(started.getTestId(), started);
        } else {
            parentlessTestIds.add(started.getTestId());
        }
    }

    @Override
    public void onTestFinished(Execution execution, ProxyRequestMessage finished) {
        // Tests without a parent were only added to parentlessTestIds and never traced, so removing
        // them here skips them. Every other finish needs a start recorded in startedTests, or
        // checkNotNull throws. The end event reuses the start message's thread id so that it
        // closes the matching begin.
        if (!parentlessTestIds.remove(finished.getTestId())) { // events without a parent are not traced
            TestResult.Status resultStatus =
                finished.getTestResult().getStatus();
            ProxyResponseMessage startedMessage = startedTests.remove(finished.getTestId());
            Preconditions.checkNotNull(startedMessage, () -> "Received TestExecutionFinished without corresponding" +
                " TestExecutionStarted event. " + finished);
            writeEvent(factoryFor(execution)
                .endEvent(startedMessage.getThreadId(), finished.getInstant())
                .putArguments("status", resultStatus)
                .color(colorFor(resultStatus)));
        }
    }

    /**
     * Builds and stores an async begin with a fresh id, e.g. the first upload gets id 1 and the
     * next 2; the event is built here so endFileTransfer can copy its fields.
     */
    private void beginFileTransfer(FileTransferStartedEvent transferStart, String eventName) {
        writeEvent(pendingFileTransfers.computeIfAbsent(transferStart.getPath(), path -> factory.beginAsyncEvent(nextFileTransferId++, eventName, transferStart.getInstant())
            .categories("file_transfer")
            .putArguments("path", transferStart.getPath().toString())
            .build()));
    }

    private void endFileTransfer(FileTransferFinishedEvent transferEnd) {
        // Removing the entry lets a later upload of the same path begin with a new id.
        TraceEvent beginEvent = pendingFileTransfers.remove(transferEnd.getPath());
        writeEvent(factory.endAsyncEvent(Objects.requireNonNull(beginEvent.getId()), transferEnd.getInstant())
            .name(beginEvent.getName())
            .categories(beginEvent.getCategories())
            .putArguments("bytes", transferEnd.getBytes()));
    }

    /**
     * Execution resolves to its session and then to its executor, so all of an execution's events
     * land in the executor's process.
     */
    private TraceEventFactory factoryFor(Execution execution) {
        return factoryFor(execution.getSession());
    }

    private TraceEventFactory factoryFor(Session session) {
        return factoryFor(session.getExecutor());
    }

    private TraceEventFactory factoryFor(AgentIdentity executor) {
        // A new executor gets the next free process id.
        return processFactories.computeIfAbsent(executor, descriptor -> new TraceEventFactory(nextExecutorPid++));
    }

    private void writeEvent(ImmutableTraceEvent.Builder eventBuilder) {
        writeEvent(eventBuilder.build());
    }

    /**
     * Events after close are dropped.
     */
    private void writeEvent(TraceEvent event) {
        if (!closed.get()) {
            emit(event);
        }
    }

    private void emit(TraceEvent event) {
        writer.write(event);
    }

    /**
     * Thread.getId of the calling thread, used as tid for client-side events.
     */
    private static long currentThreadId() {
        return Thread.currentThread().getId();
    }

    /**
     * SUCCESSFUL maps to good, FAILED to bad, any other status to grey.
     */
    private static TraceEvent.Color colorFor(TestResult.Status status) {
        switch (status) {
            case SUCCESSFUL:
                return TraceEvent.Color.GOOD;
            case FAILED:
                return TraceEvent.Color.BAD;
            default:
                return TraceEvent.Color.GREY;
        }
    }

    /**
     * PASSED and NOT_PASSED both map to good, FAILURE and ERROR to bad, anything else to grey.
     */
    private static TraceEvent.Color colorFor(PartitionFinishedEvent.Result.Status status) {
        switch (status) {
            case PASSED:
            case NOT_PASSED:
                return TraceEvent.Color.GOOD;
            case FAILURE:
            case ERROR:
                return TraceEvent.Color.BAD;
            default:
                return TraceEvent.Color.GREY;
        }
    }

    /**
     * Keys stay in insertion order: requirements, then the number of test ids.
     */
    private static Map<String, Object> testPlanToMap(TestPlan testPlan) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("requirements", testPlan.getTestRequirements());
        map.put("testCount", testPlan.getTestIds().size());
        return map;
    }

    /**
     * Accumulates count, bytes and summed duration for one kind of transfer; start instants are
     * held per key until the matching end.
     */
    static class TransferStats {
        private final Map<TransferKey, Instant> instants = new HashMap<>();
        private int count;
        private long bytes;
        private Duration time = Duration.ZERO;

        private void recordStart(TransferKey key, Instant instant) {
            instants.put(key, instant);
        }

        /**
         * Each end adds one to the count, its bytes, and the time since its recorded start, e.g.
         * start at 10s and end at 12.5s with 1000 bytes adds 1, 1000 and 2.5s; overlapping
         * transfers add up, so time can exceed wall-clock time.
         */
        private void recordEnd(TransferKey key, Instant endInstant, long transferredBytes) {
            this.count++;
            this.bytes += transferredBytes;
            Instant startInstant = instants.remove(key);
            this.time = time.plus(Duration.between(startInstant, endInstant));
        }

        private Map<String, Object> toMap() {
            LinkedHashMap<String, Object> map = new LinkedHashMap<>();
            map.put("count", count);
            map.put("bytes", bytes);
            map.put("time", com.torronix.enterprise.java.time.DurationFormatter.format(time));
            return map;
        }

        /**
         * Key of a transfer built from its path and an agent; uploads pass no agent, output
         * transfers pass theirs.
         */
        @Value.Immutable
        @SerializationFriendlyHiddenImmutables
        interface TransferKey {
            static TransferKey of(Path file) {
                return of(file, null);
            }

            static TransferKey of(Path file, AgentIdentity agent) {
                return ImmutableTransferKey.of(file, agent);
            }
        }
    }

    /**
     * Executors seen and, for remote ones, the time from the remote request to their assignment.
     */
    private static class ExecutorStats {
        private final Set<AgentIdentity> executors = new HashSet<>();
        private final Map<AgentIdentity, Duration> waitTimesByExecutor = new HashMap<>();

        private Instant startInstant;

        private void setStart(Instant instant) {
            startInstant = instant;
        }

        private void recordExecutor(AgentIdentity executorDescriptor, Instant instant) {
            // A Set, so an executor assigned twice counts once, while a later remote assignment
            // overwrites its wait time.
            executors.add(executorDescriptor);
            if (executorDescriptor.getType().equals(AgentIdentity.Type.REMOTE)) {
                // Example: requested at t=3s and assigned at t=10s gives a 7s wait; requireNonNull
                // fails if setStart was never called.
                Duration durationToConnect = Duration.between(Objects.requireNonNull(startInstant), instant);
                waitTimesByExecutor.put(executorDescriptor, durationToConnect);
            }
        }

        private long localCount() {
            return countByType(AgentIdentity.Type.LOCAL);
        }

        private long remoteCount() {
            return countByType(AgentIdentity.Type.REMOTE);
        }

        /**
         * Counts distinct executors whose type equals the given one.
         */
        private long countByType(AgentIdentity.Type executorType) {
            return executors.stream()
                .map(AgentIdentity::getType)
                .filter(Predicate.isEqual(executorType)).count();
        }
    }
}
