package com.torronix.enterprise.testacceleration.client.listener;

import com.torronix.enterprise.java.functional.Either;
import com.torronix.enterprise.testacceleration.client.session.AgentIdentity;
import com.torronix.enterprise.testacceleration.client.session.Execution;
import com.torronix.enterprise.testacceleration.client.session.Session;
import com.torronix.enterprise.testacceleration.client.file.FileEvent;
import com.torronix.enterprise.testacceleration.client.execution.AccelerationRequestEvent;
import com.torronix.enterprise.testacceleration.client.execution.DiscoveryFinishedEvent;
import com.torronix.enterprise.testacceleration.client.execution.DiscoveryStartedEvent;
import com.torronix.enterprise.testacceleration.client.execution.DistributionConfigRestrictedEvent;
import com.torronix.enterprise.testacceleration.client.execution.ExecutionEnded;
import com.torronix.enterprise.testacceleration.client.execution.ExecutionStarted;
import com.torronix.enterprise.testacceleration.client.execution.ExecutionTimeRecord;
import com.torronix.enterprise.testacceleration.client.execution.SessionEnded;
import com.torronix.enterprise.testacceleration.client.execution.SessionStarted;
import com.torronix.enterprise.testacceleration.client.execution.SessionUpdate;
import com.torronix.enterprise.testacceleration.client.execution.TestAccelerationRequestCompleted;
import com.torronix.enterprise.testacceleration.client.execution.TotalTestCountRecord;
import com.torronix.enterprise.testacceleration.client.executor.event.SkipEvent;
import com.torronix.enterprise.testacceleration.client.selection.SelectionEvent;
import com.torronix.enterprise.testacceleration.client.selection.SelectionResult;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.JvmOutputMessage;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.ProxyEventMessage;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.ProxyRequestMessage;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.ProxyResponseMessage;
import com.torronix.enterprise.testacceleration.client.executor.event.ExecutorAllocationEvent;
import com.torronix.enterprise.testacceleration.client.executor.event.ExecutorShutdownEvent;
import com.torronix.enterprise.testacceleration.client.executor.event.FileTransferStartedEvent;
import com.torronix.enterprise.testacceleration.client.executor.event.FileTransferProgressEvent;
import com.torronix.enterprise.testacceleration.client.executor.event.FileTransferFinishedEvent;
import com.torronix.enterprise.testacceleration.client.executor.event.PartitionStartedEvent;
import com.torronix.enterprise.testacceleration.client.executor.event.PartitionFinishedEvent;
import com.torronix.enterprise.testacceleration.client.executor.event.RemoteExecutorsRequestedEvent;
import com.torronix.enterprise.testacceleration.client.executor.event.CompatibleExecutorsEvent;
import com.torronix.enterprise.testacceleration.client.connector.http.ErrorResponse;

import java.net.URI;
import java.time.Instant;

import javax.annotation.concurrent.GuardedBy;
import javax.annotation.concurrent.ThreadSafe;

/**
 * Serializes every event on this object's monitor, so a delegate that is not thread-safe, such as
 * TestDurationListener, sees one call at a time. The lock is held for the full delegate call, so a
 * slow delegate stalls every other thread that is sending events. Releasing and then taking the
 * same monitor also makes state written in one callback visible to the next, even when the two run
 * on different threads.
 */
@ThreadSafe
public class SynchronizedListener implements ExecutionListener {

    /**
     * The field itself never changes. The guard means calls into the delegate happen only while
     * holding this object's monitor.
     */
    @GuardedBy("this")
    private final ExecutionListener delegate;

    /**
     * Hand out this wrapper, not the delegate. Any call made on the delegate directly skips the
     * lock and can race with the synchronized calls.
     */
    public SynchronizedListener(ExecutionListener delegate) {
        this.delegate = delegate;
    }

    /**
     * Each method holds the lock only for its single forward, so two related events are not atomic
     * together. Another thread's event can run between them.
     */
    @Override
    public synchronized void onExecutionEvent(AccelerationRequestEvent event) {
        delegate.onExecutionEvent(event);
    }

    @Override
    public synchronized void onFileEvent(FileEvent event) {
        delegate.onFileEvent(event);
    }

    @Override
    public synchronized void onSessionEvent(DiscoveryStartedEvent event) {
        delegate.onSessionEvent(event);
    }

    @Override
    public synchronized void onClientMessage(JvmOutputMessage event, Session session) {
        delegate.onClientMessage(event, session);
    }

    @Override
    public synchronized void onJobEvent(DiscoveryFinishedEvent event) {
        delegate.onJobEvent(event);
    }

    @Override
    public synchronized void onSelectionEvent(SelectionResult event) {
        delegate.onSelectionEvent(event);
    }

    @Override
    public synchronized void onSelectionResult(SelectionEvent event) {
        delegate.onSelectionResult(event);
    }

    @Override
    public synchronized void onExecutionResult(TotalTestCountRecord event) {
        delegate.onExecutionResult(event);
    }

    @Override
    public synchronized void onExecutionStatus(ExecutionTimeRecord event) {
        delegate.onExecutionStatus(event);
    }

    @Override
    public synchronized void onWorkerEvent(ExecutionEnded event) {
        delegate.onWorkerEvent(event);
    }

    @Override
    public synchronized void onBuildEvent(TestAccelerationRequestCompleted event) {
        delegate.onBuildEvent(event);
    }

    @Override
    public synchronized void onWorkerStatus(ExecutionStarted event) {
        delegate.onWorkerStatus(event);
    }

    @Override
    public synchronized void onRemoteExecutorsRequested(RemoteExecutorsRequestedEvent event) {
        delegate.onRemoteExecutorsRequested(event);
    }

    @Override
    public synchronized void onCompatibleExecutorsFound(CompatibleExecutorsEvent event) {
        delegate.onCompatibleExecutorsFound(event);
    }

    @Override
    public synchronized void onInstant(Instant instant) {
        delegate.onInstant(instant);
    }

    @Override
    public synchronized void onStartEvent(ExecutorAllocationEvent event) {
        delegate.onStartEvent(event);
    }

    @Override
    public synchronized void onFinishEvent(ExecutorShutdownEvent event) {
        delegate.onFinishEvent(event);
    }

    @Override
    public synchronized void onStartFinished(ExecutorAllocationEvent event) {
        delegate.onStartFinished(event);
    }

    @Override
    public synchronized void onRetryEvent(FileTransferStartedEvent event) {
        delegate.onRetryEvent(event);
    }

    @Override
    public synchronized void onConnectEvent(FileTransferProgressEvent event) {
        delegate.onConnectEvent(event);
    }

    @Override
    public synchronized void onDisconnectEvent(FileTransferFinishedEvent event) {
        delegate.onDisconnectEvent(event);
    }

    @Override
    public synchronized void onTaskStarted(SessionStarted event) {
        delegate.onTaskStarted(event);
    }

    @Override
    public synchronized void onTaskFinished(SessionStarted event) {
        delegate.onTaskFinished(event);
    }

    @Override
    public synchronized void onTaskSkipped(SessionStarted event) {
        delegate.onTaskSkipped(event);
    }

    @Override
    public synchronized void onBuildFinished(SessionUpdate event) {
        delegate.onBuildFinished(event);
    }

    @Override
    public synchronized void onRetryFinished(FileTransferStartedEvent event) {
        delegate.onRetryFinished(event);
    }

    @Override
    public synchronized void onConnectFinished(FileTransferProgressEvent event) {
        delegate.onConnectFinished(event);
    }

    @Override
    public synchronized void onDisconnectFinished(FileTransferFinishedEvent event) {
        delegate.onDisconnectFinished(event);
    }

    @Override
    public synchronized void onOutputEvent(Execution execution, PartitionStartedEvent event) {
        delegate.onOutputEvent(execution, event);
    }

    /**
     * The lock is reentrant, so a delegate may call back into this wrapper on the same thread. It
     * must not wait for another thread that also calls in here, because that thread blocks on the
     * held monitor.
     */
    @Override
    public synchronized void onServerMessage(Execution execution, ProxyResponseMessage event) {
        delegate.onServerMessage(execution, event);
    }

    @Override
    public synchronized void onHeartbeat(Execution execution, ProxyEventMessage event) {
        delegate.onHeartbeat(execution, event);
    }

    /**
     * Code that synchronizes on this wrapper from outside also blocks every event here for as long
     * as it holds the monitor.
     */
    @Override
    public synchronized void onShutdown(Execution execution, ProxyRequestMessage event) {
        delegate.onShutdown(execution, event);
    }

    @Override
    public synchronized void onConnectionRetry(URI serverUrl, long failedAttempts) {
        delegate.onConnectionRetry(serverUrl, failedAttempts);
    }

    @Override
    public synchronized void onConnectionAttemptFailed(
            URI serverUrl, long attempt, Either<ErrorResponse, Throwable> cause) {
        delegate.onConnectionAttemptFailed(serverUrl, attempt, cause);
    }

    @Override
    public synchronized void onConnected(URI serverUrl) {
        delegate.onConnected(serverUrl);
    }

    @Override
    public synchronized void onExecutorRetry(AgentIdentity executor, FileTransferStartedEvent event) {
        delegate.onExecutorRetry(executor, event);
    }

    @Override
    public synchronized void onExecutorConnect(AgentIdentity executor, FileTransferFinishedEvent event) {
        delegate.onExecutorConnect(executor, event);
    }

    @Override
    public synchronized void onFailureEvent(Execution execution, PartitionFinishedEvent event) {
        delegate.onFailureEvent(execution, event);
    }

    @Override
    public synchronized void onResultEvent(SessionEnded event) {
        delegate.onResultEvent(event);
    }

    @Override
    public synchronized void onStatusEvent(DistributionConfigRestrictedEvent event){
        delegate.onStatusEvent(event);
    }

    @Override
    public synchronized void onSkipEvent(SkipEvent event){
        delegate.onSkipEvent(event);
    }
}
