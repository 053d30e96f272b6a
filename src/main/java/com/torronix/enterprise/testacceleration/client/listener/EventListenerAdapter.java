package com.torronix.enterprise.testacceleration.client.listener;

import com.torronix.enterprise.java.functional.Either;
import com.torronix.enterprise.testacceleration.client.connector.http.ErrorResponse;
import com.torronix.enterprise.testacceleration.client.execution.AccelerationRequestEvent;
import com.torronix.enterprise.testacceleration.client.execution.DiscoveryFinishedEvent;
import com.torronix.enterprise.testacceleration.client.execution.DiscoveryStartedEvent;
import com.torronix.enterprise.testacceleration.client.execution.DistributionConfigRestrictedEvent;
import com.torronix.enterprise.testacceleration.client.execution.ExecutionTimeRecord;
import com.torronix.enterprise.testacceleration.client.execution.ExecutionEnded;
import com.torronix.enterprise.testacceleration.client.execution.ExecutionStarted;
import com.torronix.enterprise.testacceleration.client.execution.SessionEnded;
import com.torronix.enterprise.testacceleration.client.execution.SessionStarted;
import com.torronix.enterprise.testacceleration.client.execution.SessionUpdate;
import com.torronix.enterprise.testacceleration.client.execution.TestAccelerationRequestCompleted;
import com.torronix.enterprise.testacceleration.client.execution.TotalTestCountRecord;
import com.torronix.enterprise.testacceleration.client.executor.event.CompatibleExecutorsEvent;
import com.torronix.enterprise.testacceleration.client.executor.event.ExecutorAllocationEvent;
import com.torronix.enterprise.testacceleration.client.executor.event.ExecutorShutdownEvent;
import com.torronix.enterprise.testacceleration.client.executor.event.FileTransferFinishedEvent;
import com.torronix.enterprise.testacceleration.client.executor.event.FileTransferProgressEvent;
import com.torronix.enterprise.testacceleration.client.executor.event.FileTransferStartedEvent;
import com.torronix.enterprise.testacceleration.client.executor.event.PartitionFinishedEvent;
import com.torronix.enterprise.testacceleration.client.executor.event.PartitionStartedEvent;
import com.torronix.enterprise.testacceleration.client.executor.event.RemoteExecutorsRequestedEvent;
import com.torronix.enterprise.testacceleration.client.executor.event.SkipEvent;
import com.torronix.enterprise.testacceleration.client.file.FileEvent;
import com.torronix.enterprise.testacceleration.client.selection.SelectionEvent;
import com.torronix.enterprise.testacceleration.client.selection.SelectionResult;
import com.torronix.enterprise.testacceleration.client.session.AgentIdentity;
import com.torronix.enterprise.testacceleration.client.session.Execution;
import com.torronix.enterprise.testacceleration.client.session.Session;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.JvmOutputMessage;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.ProxyEventMessage;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.ProxyRequestMessage;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.ProxyResponseMessage;

import java.net.URI;
import java.time.Instant;

/**
 * All callbacks do nothing by default, so subclasses override only the events they need. Because
 * this class implements every method, a method added to EventListener must also get an empty body
 * here, or every subclass stops compiling.
 */
public abstract class EventListenerAdapter implements EventListener {

    @Override
    public void onExecutionEvent(AccelerationRequestEvent event) {}

    @Override
    public void onConnectionRetry(URI serverUrl, long failedAttempts) {}

    @Override
    public void onConnectionAttemptFailed(URI serverUrl, long attempt, Either<ErrorResponse, Throwable> failure) {}

    @Override
    public void onConnected(URI serverUrl) {}

    @Override
    public void onFileEvent(FileEvent event) {}

    @Override
    public void onSessionEvent(DiscoveryStartedEvent event) {}

    @Override
    public void onClientMessage(JvmOutputMessage event, Session session) {}

    @Override
    public void onJobEvent(DiscoveryFinishedEvent event) {}

    @Override
    public void onSelectionEvent(SelectionResult event) {}

    @Override
    public void onSelectionResult(SelectionEvent event) {}

    @Override
    public void onExecutionResult(TotalTestCountRecord event) {}

    @Override
    public void onExecutionStatus(ExecutionTimeRecord event) {}

    @Override
    public void onWorkerEvent(ExecutionEnded event) {}

    @Override
    public void onWorkerStatus(ExecutionStarted event) {}

    @Override
    public void onBuildEvent(TestAccelerationRequestCompleted event) {}

    @Override
    public void onExecutorRetry(AgentIdentity executor, FileTransferStartedEvent event) {}

    @Override
    public void onExecutorConnect(AgentIdentity executor, FileTransferFinishedEvent event) {}

    @Override
    public void onRetryEvent(FileTransferStartedEvent event) {}

    @Override
    public void onConnectEvent(FileTransferProgressEvent event) {}

    @Override
    public void onDisconnectEvent(FileTransferFinishedEvent event) {}

    @Override
    public void onRetryFinished(FileTransferStartedEvent event) {}

    @Override
    public void onConnectFinished(FileTransferProgressEvent event) {}

    @Override
    public void onDisconnectFinished(FileTransferFinishedEvent event) {}

    @Override
    public void onTaskStarted(SessionStarted event) {}

    @Override
    public void onTaskFinished(SessionStarted event) {}

    @Override
    public void onTaskSkipped(SessionStarted event) {}

    @Override
    public void onBuildFinished(SessionUpdate event) {}

    /**
     * Output is tied to a specific test execution, unlike the executor-level events below.
     */
    @Override
    public void onOutputEvent(Execution execution, PartitionStartedEvent event) {}

    @Override
    public void onServerMessage(Execution execution, ProxyResponseMessage event) {}

    @Override
    public void onHeartbeat(Execution execution, ProxyEventMessage event) {}

    @Override
    public void onShutdown(Execution execution, ProxyRequestMessage event) {}

    @Override
    public void onFailureEvent(Execution execution, PartitionFinishedEvent event) {}

    @Override
    public void onStartEvent(ExecutorAllocationEvent event) {}

    @Override
    public void onFinishEvent(ExecutorShutdownEvent event) {}

    @Override
    public void onStartFinished(ExecutorAllocationEvent event) {}

    @Override
    public void onRemoteExecutorsRequested(RemoteExecutorsRequestedEvent event) {}

    @Override
    public void onCompatibleExecutorsFound(CompatibleExecutorsEvent event) {}

    /**
     * Receives a bare timestamp with no accompanying event.
     */
    @Override
    public void onInstant(Instant instant) {}

    @Override
    public void onResultEvent(SessionEnded event) {}

    @Override
    public void onStatusEvent(DistributionConfigRestrictedEvent event) {}

    @Override
    public void onSkipEvent(SkipEvent event) {}

}
