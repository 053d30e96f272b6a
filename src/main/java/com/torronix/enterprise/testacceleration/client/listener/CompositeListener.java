package com.torronix.enterprise.testacceleration.client.listener;

import com.torronix.enterprise.java.functional.Either;
import com.torronix.enterprise.java.io.ResourceCloser;
import com.torronix.enterprise.testacceleration.client.connector.http.ErrorResponse;
import com.torronix.enterprise.testacceleration.client.file.FileEvent;
import com.torronix.enterprise.testacceleration.client.session.AgentIdentity;
import com.torronix.enterprise.testacceleration.client.session.Execution;
import com.torronix.enterprise.testacceleration.client.session.Session;
import com.torronix.enterprise.testacceleration.client.execution.TestAccelerationRequestCompleted;
import com.torronix.enterprise.testacceleration.client.execution.AccelerationRequestEvent;
import com.torronix.enterprise.testacceleration.client.execution.DiscoveryFinishedEvent;
import com.torronix.enterprise.testacceleration.client.execution.DiscoveryStartedEvent;
import com.torronix.enterprise.testacceleration.client.execution.DistributionConfigRestrictedEvent;
import com.torronix.enterprise.testacceleration.client.execution.ExecutionStarted;
import com.torronix.enterprise.testacceleration.client.execution.ExecutionEnded;
import com.torronix.enterprise.testacceleration.client.execution.ExecutionTimeRecord;
import com.torronix.enterprise.testacceleration.client.execution.SessionEnded;
import com.torronix.enterprise.testacceleration.client.execution.SessionUpdate;
import com.torronix.enterprise.testacceleration.client.execution.SessionStarted;
import com.torronix.enterprise.testacceleration.client.execution.TotalTestCountRecord;
import com.torronix.enterprise.testacceleration.client.executor.event.ExecutorAllocationEvent;
import com.torronix.enterprise.testacceleration.client.executor.event.ExecutorShutdownEvent;
import com.torronix.enterprise.testacceleration.client.executor.event.PartitionFinishedEvent;
import com.torronix.enterprise.testacceleration.client.executor.event.PartitionStartedEvent;
import com.torronix.enterprise.testacceleration.client.executor.event.SkipEvent;
import com.torronix.enterprise.testacceleration.client.selection.SelectionEvent;
import com.torronix.enterprise.testacceleration.client.selection.SelectionResult;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.JvmOutputMessage;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.ProxyRequestMessage;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.ProxyResponseMessage;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.ProxyEventMessage;
import com.torronix.enterprise.testacceleration.client.executor.event.FileTransferStartedEvent;
import com.torronix.enterprise.testacceleration.client.executor.event.FileTransferProgressEvent;
import com.torronix.enterprise.testacceleration.client.executor.event.FileTransferFinishedEvent;
import com.torronix.enterprise.testacceleration.client.executor.event.RemoteExecutorsRequestedEvent;
import com.torronix.enterprise.testacceleration.client.executor.event.CompatibleExecutorsEvent;

import java.net.URI;
import java.time.Instant;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Fans each event out to the registered listeners in registration order, one after another on the
 * calling thread. An exception thrown by one listener propagates out of forEach, so listeners
 * after it do not receive that event.
 */
public final class CompositeListener implements ExecutionListener, AutoCloseable {

    private final List<ExecutionListener> listeners = new ArrayList<>();
    /**
     * Keyed by identity, so two listeners that compare equal still keep separate close actions.
     */
    private final Map<ExecutionListener, Consumer<?>> closeActions = new IdentityHashMap<>();

    /**
     * Adding the same instance twice makes it receive every event twice. Returns the listener so
     * the caller can keep a typed reference.
     */
    public <T extends ExecutionListener> T addListener(T listener) {
        listeners.add(listener);
        return listener;
    }

    /**
     * The action is stored before the listener is added. Registering the same instance again
     * replaces its action.
     */
    public <T extends ExecutionListener> T addListenerWithCloseAction(T listener, Consumer<? super T> closeAction) {
        closeActions.put(listener, closeAction);
        return addListener(listener);
    }

    @Override
    public void onExecutionEvent(AccelerationRequestEvent evt) {
        listeners.forEach(l -> l.onExecutionEvent(evt));
    }

    @Override
    public void onFileEvent(FileEvent evt) {
        listeners.forEach(l -> l.onFileEvent(evt));
    }

    @Override
    public void onSessionEvent(DiscoveryStartedEvent evt) {
        listeners.forEach(l -> l.onSessionEvent(evt));
    }

    @Override
    public void onClientMessage(JvmOutputMessage msg, Session session) {
        listeners.forEach(l -> l.onClientMessage(msg, session));
    }

    @Override
    public void onJobEvent(DiscoveryFinishedEvent evt) {
        listeners.forEach(l -> l.onJobEvent(evt));
    }

    @Override
    public void onSelectionResult(SelectionEvent evt) {
        listeners.forEach(l -> l.onSelectionResult(evt));
    }

    @Override
    public void onSelectionEvent(SelectionResult evt) {
        listeners.forEach(l -> l.onSelectionEvent(evt));
    }

    @Override
    public void onRemoteExecutorsRequested(RemoteExecutorsRequestedEvent evt) {
        listeners.forEach(l -> l.onRemoteExecutorsRequested(evt));
    }

    @Override
    public void onCompatibleExecutorsFound(CompatibleExecutorsEvent evt) {
        listeners.forEach(l -> l.onCompatibleExecutorsFound(evt));
    }

    @Override
    public void onInstant(Instant evt) {
        listeners.forEach(l -> l.onInstant(evt));
    }

    @Override
    public void onStartEvent(ExecutorAllocationEvent evt) {
        listeners.forEach(l -> l.onStartEvent(evt));
    }

    @Override
    public void onFinishEvent(ExecutorShutdownEvent evt) {
        listeners.forEach(l -> l.onFinishEvent(evt));
    }

    @Override
    public void onStartFinished(ExecutorAllocationEvent evt) {
        listeners.forEach(l -> l.onStartFinished(evt));
    }

    @Override
    public void onExecutionResult(TotalTestCountRecord evt) {
        listeners.forEach(l -> l.onExecutionResult(evt));
    }

    @Override
    public void onExecutionStatus(ExecutionTimeRecord evt) {
        listeners.forEach(l -> l.onExecutionStatus(evt));
    }

    @Override
    public void onWorkerEvent(ExecutionEnded evt) {
        listeners.forEach(l -> l.onWorkerEvent(evt));
    }

    @Override
    public void onWorkerStatus(ExecutionStarted evt) {
        listeners.forEach(l -> l.onWorkerStatus(evt));
    }

    @Override
    public void onBuildEvent(TestAccelerationRequestCompleted evt) {
        listeners.forEach(l -> l.onBuildEvent(evt));
    }

    @Override
    public void onResultEvent(SessionEnded evt) {
        listeners.forEach(l -> l.onResultEvent(evt));
    }

    @Override
    public void onStatusEvent(DistributionConfigRestrictedEvent evt) {
        listeners.forEach(l -> l.onStatusEvent(evt));
    }

    @Override
    public void onRetryEvent(FileTransferStartedEvent evt) {
        listeners.forEach(l -> l.onRetryEvent(evt));
    }

    @Override
    public void onConnectEvent(FileTransferProgressEvent evt) {
        listeners.forEach(l -> l.onConnectEvent(evt));
    }

    @Override
    public void onDisconnectEvent(FileTransferFinishedEvent evt) {
        listeners.forEach(l -> l.onDisconnectEvent(evt));
    }

    @Override
    public void onTaskStarted(SessionStarted evt) {
        listeners.forEach(l -> l.onTaskStarted(evt));
    }

    @Override
    public void onTaskFinished(SessionStarted evt) {
        listeners.forEach(l -> l.onTaskFinished(evt));
    }

    @Override
    public void onTaskSkipped(SessionStarted evt) {
        listeners.forEach(l -> l.onTaskSkipped(evt));
    }

    @Override
    public void onBuildFinished(SessionUpdate evt) {
        listeners.forEach(l -> l.onBuildFinished(evt));
    }

    @Override
    public void onOutputEvent(Execution execution, PartitionStartedEvent evt) {
        listeners.forEach(l -> l.onOutputEvent(execution, evt));
    }

    @Override
    public void onRetryFinished(FileTransferStartedEvent evt) {
        listeners.forEach(l -> l.onRetryFinished(evt));
    }

    @Override
    public void onConnectFinished(FileTransferProgressEvent evt) {
        listeners.forEach(l -> l.onConnectFinished(evt));
    }

    @Override
    public void onDisconnectFinished(FileTransferFinishedEvent evt) {
        listeners.forEach(l -> l.onDisconnectFinished(evt));
    }

    @Override
    public void onServerMessage(Execution execution, ProxyResponseMessage msg) {
        listeners.forEach(l -> l.onServerMessage(execution, msg));
    }

    @Override
    public void onHeartbeat(Execution execution, ProxyEventMessage msg) {
        listeners.forEach(l -> l.onHeartbeat(execution, msg));
    }

    @Override
    public void onShutdown(Execution execution, ProxyRequestMessage msg) {
        listeners.forEach(l -> l.onShutdown(execution, msg));
    }

    @Override
    public void onConnectionRetry(URI serverUrl, long failedConnectAttempts) {
        listeners.forEach(l -> l.onConnectionRetry(serverUrl, failedConnectAttempts));
    }

    @Override
    public void onConnectionAttemptFailed(URI serverUrl, long attemptNo, Either<ErrorResponse, Throwable> evt) {
        listeners.forEach(l -> l.onConnectionAttemptFailed(serverUrl, attemptNo, evt));
    }

    @Override
    public void onConnected(URI serverUrl) {
        listeners.forEach(l -> l.onConnected(serverUrl));
    }

    @Override
    public void onExecutorRetry(AgentIdentity executor, FileTransferStartedEvent evt) {
        listeners.forEach(l -> l.onExecutorRetry(executor, evt));
    }

    @Override
    public void onExecutorConnect(AgentIdentity executor, FileTransferFinishedEvent evt) {
        listeners.forEach(l -> l.onExecutorConnect(executor, evt));
    }

    @Override
    public void onFailureEvent(Execution execution, PartitionFinishedEvent evt) {
        listeners.forEach(l -> l.onFailureEvent(execution, evt));
    }

    @Override
    public void onSkipEvent(SkipEvent evt) {
        listeners.forEach(l -> l.onSkipEvent(evt));
    }

    @Override
    public void close() {
        // Only listeners that have a close action are closed, in registration order. A listener
        // present twice in the list has its action invoked twice. Listeners added without an
        // action are never closed here, even if they implement AutoCloseable.
        ResourceCloser.closeAll(
            listeners.stream()
                .filter(closeActions::containsKey)
                .map(l -> wrapCloseAction(l, closeActions.get(l)))
        );
    }

    private static AutoCloseable wrapCloseAction(ExecutionListener listener, Consumer<?> closeAction) {
        // The raw cast is needed because Consumer<?> cannot accept an argument. Each stored action
        // was registered as Consumer<? super T> for this exact instance, so the argument matches
        // its declared type.
        return () -> ((Consumer) closeAction).accept(listener);
    }

}
