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

/**
 * Base for decorators: every method hands its arguments unchanged to the delegate, so a subclass
 * overrides only the events it inspects. An override must call super, or the delegate and the rest
 * of the chain never see that event.
 */
abstract class ForwardingListener implements ExecutionListener {

    /**
     * The next listener in the chain. It is final, so a forwarder targets the same delegate for
     * its whole life.
     */
    private final ExecutionListener delegate;

    /**
     * No null check is made here. A null delegate throws a NullPointerException only at the first
     * forwarded event, not at construction.
     */
    ForwardingListener(ExecutionListener delegate) {
        this.delegate = delegate;
    }

    /**
     * Forwarding runs on the caller's thread and takes no lock. When events arrive from several
     * threads, wrap the chain in SynchronizedListener.
     */
    @Override
    public void onExecutionEvent(AccelerationRequestEvent event) {
        delegate.onExecutionEvent(event);
    }

    @Override
    public void onFileEvent(FileEvent event) {
        delegate.onFileEvent(event);
    }

    @Override
    public void onSessionEvent(DiscoveryStartedEvent event) {
        delegate.onSessionEvent(event);
    }

    @Override
    public void onClientMessage(JvmOutputMessage event, Session session) {
        delegate.onClientMessage(event, session);
    }

    @Override
    public void onJobEvent(DiscoveryFinishedEvent event) {
        delegate.onJobEvent(event);
    }

    @Override
    public void onSelectionEvent(SelectionResult event) {
        delegate.onSelectionEvent(event);
    }

    @Override
    public void onSelectionResult(SelectionEvent event) {
        delegate.onSelectionResult(event);
    }

    @Override
    public void onExecutionResult(TotalTestCountRecord event) {
        delegate.onExecutionResult(event);
    }

    @Override
    public void onExecutionStatus(ExecutionTimeRecord event) {
        delegate.onExecutionStatus(event);
    }

    @Override
    public void onWorkerEvent(ExecutionEnded event) {
        delegate.onWorkerEvent(event);
    }

    @Override
    public void onWorkerStatus(ExecutionStarted event) {
        delegate.onWorkerStatus(event);
    }

    @Override
    public void onBuildEvent(TestAccelerationRequestCompleted event) {
        delegate.onBuildEvent(event);
    }

    @Override
    public void onStartEvent(ExecutorAllocationEvent event) {
        delegate.onStartEvent(event);
    }

    @Override
    public void onFinishEvent(ExecutorShutdownEvent event) {
        delegate.onFinishEvent(event);
    }

    /**
     * This receives an allocation event just like onStartEvent, but it reaches a different delegate
     * method. Overriding one of the two does not intercept the other.
     */
    @Override
    public void onStartFinished(ExecutorAllocationEvent event) {
        delegate.onStartFinished(event);

    }

    @Override
    public void onRetryEvent(FileTransferStartedEvent event) {
        delegate.onRetryEvent(event);
    }

    @Override
    public void onConnectEvent(FileTransferProgressEvent event){
        delegate.onConnectEvent(event);
    }
    @Override
    public void onDisconnectEvent(FileTransferFinishedEvent event) {
        delegate.onDisconnectEvent(event);
    }

    /**
     * This is kept apart from onRetryEvent although both carry a transfer start: the worker jar
     * upload goes to onRetryEvent, input file uploads come here.
     */
    @Override
    public void onRetryFinished(FileTransferStartedEvent event) {
        delegate.onRetryFinished(event);
    }

    @Override
    public void onConnectFinished(FileTransferProgressEvent event){
        delegate.onConnectFinished(event);
    }
    @Override
    public void onDisconnectFinished(FileTransferFinishedEvent event){
        delegate.onDisconnectFinished(event);
    }

    /**
     * The server URL and count pass through as given. This class keeps no state, so it neither
     * counts attempts nor resets them.
     */
    @Override
    public void onConnectionRetry(URI serverUrl, long attempts) {
        delegate.onConnectionRetry(serverUrl, attempts);
    }

    /**
     * The cause is either an error response or a Throwable and is forwarded without unwrapping
     * either side.
     */
    @Override
    public void onConnectionAttemptFailed(URI serverUrl, long attempt, Either<ErrorResponse, Throwable> cause) {
        delegate.onConnectionAttemptFailed(serverUrl, attempt, cause);
    }

    @Override
    public void onConnected(URI serverUrl) {
        delegate.onConnected(serverUrl);
    }

    @Override
    public void onExecutorRetry(AgentIdentity executor, FileTransferStartedEvent event){
        delegate.onExecutorRetry(executor, event);
    }

    @Override
    public void onExecutorConnect(AgentIdentity executor, FileTransferFinishedEvent event){
        delegate.onExecutorConnect(executor, event);
    }

    @Override
    public void onTaskStarted(SessionStarted event) {
        delegate.onTaskStarted(event);
    }

    /**
     * onTaskStarted, onTaskFinished and onTaskSkipped all take a SessionStarted, so only the
     * method called tells them apart, not the event type.
     */
    @Override
    public void onTaskFinished(SessionStarted event) {
        delegate.onTaskFinished(event);
    }

    @Override
    public void onTaskSkipped(SessionStarted event) {
        delegate.onTaskSkipped(event);
    }

    @Override
    public void onBuildFinished(SessionUpdate event) {
        delegate.onBuildFinished(event);
    }

    @Override
    public void onOutputEvent(Execution execution, PartitionStartedEvent event) {
        delegate.onOutputEvent(execution, event);
    }

    @Override
    public void onServerMessage(Execution execution, ProxyResponseMessage event) {
        delegate.onServerMessage(execution, event);
    }

    @Override
    public void onHeartbeat(Execution execution, ProxyEventMessage event) {
        delegate.onHeartbeat(execution, event);
    }

    @Override
    public void onShutdown(Execution execution, ProxyRequestMessage event) {
        delegate.onShutdown(execution, event);
    }

    @Override
    public void onFailureEvent(Execution execution, PartitionFinishedEvent event) {
        delegate.onFailureEvent(execution, event);
    }

    @Override
    public void onRemoteExecutorsRequested(RemoteExecutorsRequestedEvent event) {
        delegate.onRemoteExecutorsRequested(event);
    }

    @Override
    public void onCompatibleExecutorsFound(CompatibleExecutorsEvent event) {
        delegate.onCompatibleExecutorsFound(event);
    }

    @Override
    public void onInstant(Instant instant) {
        delegate.onInstant(instant);
    }

    @Override
    public void onResultEvent(SessionEnded event) {
        delegate.onResultEvent(event);
    }

    @Override
    public void onStatusEvent(DistributionConfigRestrictedEvent event) {
        delegate.onStatusEvent(event);
    }

    @Override
    public void onSkipEvent(SkipEvent event) {
        delegate.onSkipEvent(event);
    }
}
