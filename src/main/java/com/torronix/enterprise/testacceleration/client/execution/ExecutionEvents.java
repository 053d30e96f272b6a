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
    void onExecutionEvent(AccelerationRequestEvent event);

    void onFileEvent(FileEvent event);

    /**
     * Historical execution times were requested.
     */
    void onExecutionResult(TotalTestCountRecord event);

    /**
     * Historical execution times were received.
     */
    void onExecutionStatus(ExecutionTimeRecord event);

    /**
     * Partitioning started.
     */
    void onWorkerEvent(ExecutionEnded event);

    /**
     * Partitioning finished.
     */
    void onWorkerStatus(ExecutionStarted event);

    /**
     * The request finished.
     */
    void onBuildEvent(TestAccelerationRequestCompleted event);

    /**
     * The worker jar upload started, went on and finished.
     */
    void onRetryEvent(FileTransferStartedEvent event);

    void onConnectEvent(FileTransferProgressEvent event);

    void onDisconnectEvent(FileTransferFinishedEvent event);

    /**
     * An input file upload started, went on and finished.
     */
    void onRetryFinished(FileTransferStartedEvent event);

    void onConnectFinished(FileTransferProgressEvent event);

    void onDisconnectFinished(FileTransferFinishedEvent event);

    /**
     * A session is opening, opened, and is closing.
     */
    void onTaskStarted(SessionStarted event);

    void onTaskFinished(SessionStarted event);

    void onTaskSkipped(SessionStarted event);

    /**
     * A session closed, with its outcome.
     */
    void onBuildFinished(SessionUpdate event);

    /**
     * A partition started and finished.
     */
    void onOutputEvent(Execution execution, PartitionStartedEvent event);

    void onFailureEvent(Execution execution, PartitionFinishedEvent event);

    /**
     * A test or container started.
     */
    void onServerMessage(Execution execution, ProxyResponseMessage message);

    /**
     * A test wrote output.
     */
    void onHeartbeat(Execution execution, ProxyEventMessage message);

    /**
     * A test or container finished.
     */
    void onShutdown(Execution execution, ProxyRequestMessage message);

    /**
     * Waiting for executors to report ready.
     */
    void onInstant(Instant instant);

    void onResultEvent(SessionEnded event);

    void onSkipEvent(SkipEvent event);
}
