package com.torronix.enterprise.testacceleration.client.execution;

import com.torronix.enterprise.testacceleration.client.executor.event.ExecutorAllocationEvent;
import com.torronix.enterprise.testacceleration.client.executor.event.FileTransferFinishedEvent;
import com.torronix.enterprise.testacceleration.client.executor.event.FileTransferProgressEvent;
import com.torronix.enterprise.testacceleration.client.executor.event.FileTransferStartedEvent;
import com.torronix.enterprise.testacceleration.client.executor.event.PartitionFinishedEvent;
import com.torronix.enterprise.testacceleration.client.executor.event.PartitionStartedEvent;
import com.torronix.enterprise.testacceleration.client.executor.event.SkipEvent;
import com.torronix.enterprise.testacceleration.client.file.FileEvent;
import com.torronix.enterprise.testacceleration.client.session.Execution;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.ProxyEventMessage;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.ProxyRequestMessage;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.ProxyResponseMessage;

import java.time.Instant;

/**
 * The callbacks of a test acceleration request, from its start to its end: historical times,
 * partitioning, file uploads, sessions, partitions and tests.
 */
public interface ExecutionEvents extends ExecutionEventListener {

    /**
     * The request started.
     */
    void onRequestStarted(AccelerationRequestEvent event);

    void onFileEvent(FileEvent event);

    /**
     * Historical execution times were requested.
     */
    void onHistoricalExecutionTimesRequested(TotalTestCountRecord event);

    /**
     * Historical execution times were received.
     */
    void onHistoricalExecutionTimesReceived(ExecutionTimeRecord event);

    /**
     * Partitioning started.
     */
    void onPartitioningStarted(ExecutionEnded event);

    /**
     * Partitioning finished.
     */
    void onPartitioningFinished(ExecutionStarted event);

    /**
     * The request finished.
     */
    void onRequestCompleted(TestAccelerationRequestCompleted event);

    /**
     * The worker jar upload started, went on and finished.
     */
    void onWorkerJarUploadStarted(FileTransferStartedEvent event);

    /**
     * Called between the started and finished callbacks of the same upload, possibly many times.
     */
    void onWorkerJarUploadProgress(FileTransferProgressEvent event);

    void onWorkerJarUploadFinished(FileTransferFinishedEvent event);

    /**
     * An input file upload started, went on and finished.
     */
    void onInputFileUploadStarted(FileTransferStartedEvent event);

    /**
     * Called between the started and finished callbacks of the same input file upload.
     */
    void onInputFileUploadProgress(FileTransferProgressEvent event);

    void onInputFileUploadFinished(FileTransferFinishedEvent event);

    /**
     * A session is opening, opened, and is closing.
     */
    void onSessionOpening(SessionStarted event);

    /**
     * Follows onSessionOpening for the same session.
     */
    void onSessionOpened(SessionStarted event);

    /**
     * Follows onSessionOpened for the same session.
     */
    void onSessionClosing(SessionStarted event);

    /**
     * A session closed, with its outcome.
     */
    void onSessionClosed(SessionUpdate event);

    /**
     * A partition started and finished.
     */
    void onPartitionStarted(Execution execution, PartitionStartedEvent event);

    /**
     * Follows onPartitionStarted for the same execution.
     */
    void onPartitionFinished(Execution execution, PartitionFinishedEvent event);

    /**
     * A test or container started.
     */
    void onTestStarted(Execution execution, ProxyResponseMessage message);

    /**
     * A test wrote output.
     */
    void onTestOutput(Execution execution, ProxyEventMessage message);

    /**
     * A test or container finished.
     */
    void onTestFinished(Execution execution, ProxyRequestMessage message);

    /**
     * Waiting for executors to report ready.
     */
    void onWaitingForExecutors(Instant instant);

    /**
     * Takes a SessionEnded event, while onSessionClosed takes a SessionUpdate.
     */
    void onResultEvent(SessionEnded event);

    void onSkipEvent(SkipEvent event);
}
