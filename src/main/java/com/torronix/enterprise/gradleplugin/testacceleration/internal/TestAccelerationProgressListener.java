/*
 * Turns test acceleration client events into Gradle progress logger output. A discovery logger,
 * started when discovery begins, shows each planning phase and then a running "completed/total
 * classes" line. The running totals come from two maps: one holds the tests handed to each
 * session's partitions, the other each started test's status. Both are recounted after every
 * change, and an incomplete session's classes are dropped. Uploads go through a shared registry
 * keyed by subscription and path, and output transfers get one logger per executor. finish()
 * completes all remaining loggers, and its flag stops later upload events from touching the
 * registry.
 */
package com.torronix.enterprise.gradleplugin.testacceleration.internal;

import com.torronix.enterprise.testacceleration.client.AccelerationClient;
import com.torronix.enterprise.testacceleration.client.execution.DiscoveryFinishedEvent;
import com.torronix.enterprise.testacceleration.client.execution.DiscoveryStartedEvent;
import com.torronix.enterprise.testacceleration.client.execution.ExecutionEnded;
import com.torronix.enterprise.testacceleration.client.execution.SessionUpdate;
import com.torronix.enterprise.testacceleration.client.execution.TestSessionClosed;
import com.torronix.enterprise.testacceleration.client.executor.event.FileTransferEvent;
import com.torronix.enterprise.testacceleration.client.executor.event.FileTransferFinishedEvent;
import com.torronix.enterprise.testacceleration.client.executor.event.FileTransferProgressEvent;
import com.torronix.enterprise.testacceleration.client.executor.event.FileTransferStartedEvent;
import com.torronix.enterprise.testacceleration.client.executor.event.PartitionStartedEvent;
import com.torronix.enterprise.testacceleration.client.executor.event.RemoteExecutorsRequestedEvent;
import com.torronix.enterprise.testacceleration.client.listener.EventListenerAdapter;
import com.torronix.enterprise.testacceleration.client.selection.SelectionEvent;
import com.torronix.enterprise.testacceleration.client.selection.SelectionResult;
import com.torronix.enterprise.testacceleration.client.session.AgentIdentity;
import com.torronix.enterprise.testacceleration.client.session.Execution;
import com.torronix.enterprise.testdistribution.broker.protocol.shared.id.SubscriptionId;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.ProxyRequestMessage;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.ProxyResponseMessage;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.SessionId;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestId;
import com.torronix.scan.plugin.internal.dep.org.apache.commons.lang3.ObjectUtils;

import java.nio.file.Path;
import java.time.Instant;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.gradle.internal.logging.progress.ProgressLogger;
import org.gradle.internal.logging.progress.ProgressLoggerFactory;

class TestAccelerationProgressListener extends EventListenerAdapter {

    /**
     * Key for every registry call, so finish() completes only the uploads logged for this
     * subscription.
     */
    private final SubscriptionId subscription;
    private final FileUploadProgressLoggerRegistry fileUploadLoggers;
    private final ProgressLoggerFactory loggerFactory;
    private final ProgressLogger parentLogger;
    /**
     * Holds one open logger per executor while an output transfer runs; an entry is removed when
     * that executor's transfer finishes.
     */
    private final Map<AgentIdentity, ProgressLogger> transferLoggers = new HashMap<>();
    private final Path rootDir;

    /**
     * Created in onDiscoveryStarted and reused as the single line for phase messages and class
     * counts; finish() completes it only if it was created.
     */
    private ProgressLogger discoveryLogger;
    /**
     * The denominator of the progress line, starting at 0, set after a successful discovery and
     * possibly replaced by a selection.
     */
    private int totalTestCount;
    /**
     * Written and read only inside synchronized methods, so an upload call that runs after
     * finish() sees it set.
     */
    private boolean finished;

    /**
     * Tests each session was handed by its partitions, used to decide which started tests are
     * counted.
     */
    private final Map<SessionId, Set<TestId>> testIdsBySession = new HashMap<>();
    /**
     * A test has an entry only after a tracked start; a missing key means not started or
     * forgotten.
     */
    private final Map<TestId, ClassStatus> classStatuses = new HashMap<>();

    TestAccelerationProgressListener(SubscriptionId subscription, FileUploadProgressLoggerRegistry fileUploadLoggers, ProgressLoggerFactory loggerFactory, ProgressLogger parentLogger, Path rootDir) {
        this.subscription = subscription;
        this.fileUploadLoggers = fileUploadLoggers;
        this.loggerFactory = loggerFactory;
        this.parentLogger = parentLogger;
        this.rootDir = rootDir;
    }

    /**
     * Completes every logger this listener opened or registered, and blocks later upload events
     * from reopening them.
     */
    synchronized void finish() {
        finished = true;

        // complete file upload loggers of this subscription
        fileUploadLoggers.completeAll(subscription);

        // complete file transfer loggers
        transferLoggers.values().forEach(ProgressLogger::completed);

        // complete discovery logger
        if (discoveryLogger != null) {
            discoveryLogger.completed();
        }
    }

    /**
     * The discovery logger has no parent, unlike transfer and upload loggers, which hang under
     * parentLogger.
     */
    @Override
    public void onDiscoveryStarted(DiscoveryStartedEvent event) {
        discoveryLogger = loggerFactory
            .newOperation(AccelerationClient.class)
            .start("Test Acceleration Client", "Discovering tests");
    }

    @Override
    public void onDiscoveryFinished(DiscoveryFinishedEvent event) {
        // On a failed discovery the count keeps its earlier value, 0 unless set before; without a
        // failure a null result throws.
        if (event.getFailure() == null) {
            totalTestCount = Objects.requireNonNull(event.getResult()).totalTestCount();
        }
    }

    @Override
    public void onSelectionStarted(SelectionResult event) {
        discoveryLogger.progress("Selecting tests");
    }

    @Override
    public void onSelectionFinished(SelectionEvent event) {
        if (event.getResult() != null) {
            // A selection overrides the discovery total, so progress is measured against the
            // selected tests only. Without one, all tests run and the discovery count stays.
            totalTestCount = event.getResult().getSelectedCount();
        }
    }

    @Override
    public void onPartitioningStarted(ExecutionEnded event) {
        discoveryLogger.progress("Partitioning tests");
    }

    @Override
    public void onRemoteExecutorsRequested(RemoteExecutorsRequestedEvent event) {
        discoveryLogger.progress("Requesting remote executors");
    }

    @Override
    public void onWaitingForExecutors(Instant event) {
        discoveryLogger.progress("Waiting for executors to report ready");
    }

    @Override
    public void onPartitionStarted(Execution execution, PartitionStartedEvent event) {
        // The partitions of one session add to its set, so its tests accumulate.
        testIdsBySession.computeIfAbsent(execution.getSession().getSessionId(), __ -> new HashSet<>()).addAll(event.getTests());
        // Redraws even though no status changed, so the counts line appears once work is
        // partitioned, e.g. "0/10 classes completed".
        updateProgress();
    }

    @Override
    public void onTestStarted(Execution execution, ProxyResponseMessage event) {
        // Throws NullPointerException if no partition of this session has started yet, so a
        // partition start must always precede test starts. Only the partitions' test classes are
        // tracked.
        if (testIdsBySession.get(execution.getSession().getSessionId()).contains(event.getTestId())) {
            // A class that starts again is set back to IN_PROGRESS, even if it was already
            // COMPLETED.
            classStatuses.put(event.getTestId(), ClassStatus.IN_PROGRESS);
            updateProgress();
        }
    }

    @Override
    public void onTestFinished(Execution execution, ProxyRequestMessage event) {
        // Finishes are counted only for tests whose start was recorded, so a finish after an
        // incomplete session dropped them is ignored.
        if (classStatuses.containsKey(event.getTestId())) {
            classStatuses.put(event.getTestId(), ClassStatus.COMPLETED);
            updateProgress();
        }
    }

    @Override
    public void onSessionClosed(SessionUpdate event) {
        // The entry is removed whether or not the outcome is incomplete, so a later test start
        // in the same session would hit a missing set.
        Set<TestId> testIds = ObjectUtils.firstNonNull(
            testIdsBySession.remove(event.getSessionId()),
            Collections.emptySet()
        );

        // if the session had test ids and was incomplete
        if (!testIds.isEmpty() && event.getOutcome() == TestSessionClosed.Status.INCOMPLETE) {
            // forget the status of the classes of that execution
            classStatuses.keySet().removeAll(testIds);
            // Recounting drops the forgotten classes from both the completed and in-progress
            // numbers.
            updateProgress();
        }
    }

    @Override
    public void onWorkerJarUploadStarted(FileTransferStartedEvent event) {
        // The worker jar uses a fixed description, while input files use describeUpload.
        startUploadLogger(event.getPath(), () -> "Uploading worker jar");
    }

    @Override
    public void onWorkerJarUploadProgress(FileTransferProgressEvent event) {
        startUploadLoggerWithProgress(event, () -> "Uploading worker jar");
    }

    @Override
    public void onWorkerJarUploadFinished(FileTransferFinishedEvent event) {
        markUploaded(event.getPath());
    }

    @Override
    public void onInputFileUploadStarted(FileTransferStartedEvent event) {
        startUploadLogger(event.getPath(), () -> describeUpload(event));
    }

    @Override
    public void onInputFileUploadProgress(FileTransferProgressEvent event) {
        startUploadLoggerWithProgress(event, () -> describeUpload(event));
    }

    @Override
    public void onInputFileUploadFinished(FileTransferFinishedEvent event) {
        markUploaded(event.getPath());
    }

    @Override
    public void onOutputFileTransferStarted(AgentIdentity executor, FileTransferStartedEvent event) {
        // The description is built at once, e.g. "Receiving <path> from <executor name>", and
        // stays fixed for that transfer.
        startTransferLogger(executor, "Receiving "  + event.getDisplayPath(rootDir) + " from " + executor.getDisplayName());
    }

    /**
     * The path is shown through the event's display path for rootDir.
     */
    private String describeUpload(FileTransferEvent event) {
        return "Uploading " + event.getDisplayPath(rootDir);
    }

    @Override
    public void onOutputFileTransferFinished(AgentIdentity executor, FileTransferFinishedEvent event) {
        completeTransferLogger(executor);
    }

    /**
     * The supplier is called only if the registry's callback gets a set flag, and then the logger
     * starts with the same text as its description and status.
     */
    private synchronized void startUploadLogger(Path file, Supplier<String> descriptionSupplier) {
        if (!finished) {
            fileUploadLoggers.update(subscription, file, AccelerationClient.class, parentLogger, (logger, inProgress) -> {
                if (inProgress) {
                    String description = descriptionSupplier.get();
                    logger.start(description, description);
                }
            });
        }
    }

    /**
     * Unlike startUploadLogger, the description is always built here, because each progress event
     * also writes "<description>: <uploaded>/<total>", with both sizes formatted by DataSizes.
     */
    private synchronized void startUploadLoggerWithProgress(FileTransferProgressEvent fileUploadEvent, Supplier<String> descriptionSupplier) {
        if (!finished) {
            fileUploadLoggers.update(subscription, fileUploadEvent.getPath(), AccelerationClient.class, parentLogger, (logger, inProgress) -> {
                String description = descriptionSupplier.get();
                if (inProgress) {
                    logger.start(description, description);
                }
                logger.progress(String.format("%s: %s/%s",
                    description,
                    com.torronix.enterprise.java.storage.DataSizes.format(fileUploadEvent.getUploadedBytes()),
                    com.torronix.enterprise.java.storage.DataSizes.format(fileUploadEvent.getTotalBytes())
                ));
            });
        }
    }

    /**
     * Once finish() has run, completions are skipped because the registry already completed this
     * subscription's loggers.
     */
    private synchronized void markUploaded(Path file) {
        if (!finished) {
            fileUploadLoggers.complete(subscription, file);
        }
    }

    /**
     * Not synchronized and not guarded by finished, unlike the upload methods.
     */
    private void startTransferLogger(AgentIdentity executor, String description) {
        transferLoggers.put(executor, loggerFactory
            .newOperation(AccelerationClient.class, parentLogger)
            .start("File Transfer", description));
    }

    /**
     * A finish with no recorded start for that executor is ignored.
     */
    private void completeTransferLogger(AgentIdentity executor) {
        ProgressLogger logger = transferLoggers.remove(executor);
        if (logger != null) {
            logger.completed();
        }
    }

    /**
     * Recounts every status from scratch on each call instead of keeping counters, so removals in
     * onSessionClosed need no extra bookkeeping.
     */
    private void updateProgress() {
        Map<ClassStatus, Long> classCounts = classStatuses.values().stream()
            .collect(Collectors.groupingBy(Function.identity(), Collectors.counting()));
        long inProgressCount = classCounts.getOrDefault(ClassStatus.IN_PROGRESS, 0L);
        long finishedCount = classCounts.getOrDefault(ClassStatus.COMPLETED, 0L);

        // E.g. statuses {A: COMPLETED, B: COMPLETED, C: IN_PROGRESS} with a total of 10 give "2/10
        // classes completed, 1 in progress".
        StringBuilder builder = new StringBuilder()
            .append(finishedCount)
            .append('/')
            .append(totalTestCount)
            .append(" classes completed");
        // With nothing in progress the suffix is left off, giving just "2/10 classes completed".
        if (inProgressCount > 0) {
            builder
                .append(", ")
                .append(inProgressCount)
                .append(" in progress");
        }
        // This relies on discoveryLogger having been set by DiscoveryStartedEvent. Otherwise
        // it throws NullPointerException.
        discoveryLogger.progress(builder.toString());
    }

    /**
     * A class moves from IN_PROGRESS to COMPLETED, or leaves the map when its session closes
     * incomplete.
     */
    private enum ClassStatus {
        IN_PROGRESS, COMPLETED
    }
}
