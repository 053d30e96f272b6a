/*
 * Fans every execution listener callback out to the listeners registered in it, in the order they
 * were added, making a group of listeners act as one. Each callback forwards the same arguments
 * unchanged, so an exception thrown by one listener stops that event from reaching the listeners
 * after it. A listener may be registered with a close action, kept in a separate identity map, and
 * close runs those actions for the registered listeners that have one.
 */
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

public final class CompositeListener implements ExecutionListener, AutoCloseable {

    /**
     * Dispatch order is registration order, and nothing prevents duplicates: a listener added
     * twice gets every event twice.
     */
    private final List<ExecutionListener> listeners = new ArrayList<>();
    /**
     * Keyed by reference identity, so two distinct listeners that are equal by equals keep
     * separate actions; registering the same instance again replaces its action.
     */
    private final Map<ExecutionListener, Consumer<?>> closeActions = new IdentityHashMap<>();

    /**
     * Returns the same instance with its own static type, so callers can register and keep a typed
     * reference in one expression.
     */
    public <T extends ExecutionListener> T addListener(T listener) {
        listeners.add(listener);
        return listener;
    }

    /**
     * The action must accept the listener type or a supertype, which is what makes the unchecked
     * call in wrapCloseAction line up with the listener it is given.
     */
    public <T extends ExecutionListener> T addListenerWithCloseAction(T listener, Consumer<? super T> closeAction) {
        closeActions.put(listener, closeAction);
        return addListener(listener);
    }

    @Override
    public void onRequestStarted(AccelerationRequestEvent evt) {
        // Every handler below follows this pattern: the event goes to each listener in list order
        // on the calling thread, with no filtering or copying.
        listeners.forEach(l -> l.onRequestStarted(evt));
    }

    @Override
    public void onFileEvent(FileEvent evt) {
        listeners.forEach(l -> l.onFileEvent(evt));
    }

    @Override
    public void onDiscoveryStarted(DiscoveryStartedEvent evt) {
        listeners.forEach(l -> l.onDiscoveryStarted(evt));
    }

    @Override
    public void onJvmOutput(JvmOutputMessage msg, Session session) {
        // The session travels with the message unchanged, so each listener sees the same session
        // object.
        listeners.forEach(l -> l.onJvmOutput(msg, session));
    }

    @Override
    public void onDiscoveryFinished(DiscoveryFinishedEvent evt) {
        listeners.forEach(l -> l.onDiscoveryFinished(evt));
    }

    @Override
    public void onSelectionFinished(SelectionEvent evt) {
        listeners.forEach(l -> l.onSelectionFinished(evt));
    }

    @Override
    public void onSelectionStarted(SelectionResult evt) {
        listeners.forEach(l -> l.onSelectionStarted(evt));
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
    public void onWaitingForExecutors(Instant evt) {
        listeners.forEach(l -> l.onWaitingForExecutors(evt));
    }

    @Override
    public void onExecutorAssigned(ExecutorAllocationEvent evt) {
        listeners.forEach(l -> l.onExecutorAssigned(evt));
    }

    @Override
    public void onExecutorShutdown(ExecutorShutdownEvent evt) {
        listeners.forEach(l -> l.onExecutorShutdown(evt));
    }

    @Override
    public void onExecutorReleased(ExecutorAllocationEvent evt) {
        listeners.forEach(l -> l.onExecutorReleased(evt));
    }

    @Override
    public void onHistoricalExecutionTimesRequested(TotalTestCountRecord evt) {
        listeners.forEach(l -> l.onHistoricalExecutionTimesRequested(evt));
    }

    @Override
    public void onHistoricalExecutionTimesReceived(ExecutionTimeRecord evt) {
        listeners.forEach(l -> l.onHistoricalExecutionTimesReceived(evt));
    }

    @Override
    public void onPartitioningStarted(ExecutionEnded evt) {
        listeners.forEach(l -> l.onPartitioningStarted(evt));
    }

    @Override
    public void onPartitioningFinished(ExecutionStarted evt) {
        listeners.forEach(l -> l.onPartitioningFinished(evt));
    }

    @Override
    public void onRequestCompleted(TestAccelerationRequestCompleted evt) {
        listeners.forEach(l -> l.onRequestCompleted(evt));
    }

    @Override
    public void onResultEvent(SessionEnded evt) {
        listeners.forEach(l -> l.onResultEvent(evt));
    }

    @Override
    public void onDistributionConfigRestricted(DistributionConfigRestrictedEvent evt) {
        listeners.forEach(l -> l.onDistributionConfigRestricted(evt));
    }

    @Override
    public void onWorkerJarUploadStarted(FileTransferStartedEvent evt) {
        listeners.forEach(l -> l.onWorkerJarUploadStarted(evt));
    }

    @Override
    public void onWorkerJarUploadProgress(FileTransferProgressEvent evt) {
        listeners.forEach(l -> l.onWorkerJarUploadProgress(evt));
    }

    @Override
    public void onWorkerJarUploadFinished(FileTransferFinishedEvent evt) {
        listeners.forEach(l -> l.onWorkerJarUploadFinished(evt));
    }

    @Override
    public void onSessionOpening(SessionStarted evt) {
        listeners.forEach(l -> l.onSessionOpening(evt));
    }

    @Override
    public void onSessionOpened(SessionStarted evt) {
        listeners.forEach(l -> l.onSessionOpened(evt));
    }

    @Override
    public void onSessionClosing(SessionStarted evt) {
        listeners.forEach(l -> l.onSessionClosing(evt));
    }

    @Override
    public void onSessionClosed(SessionUpdate evt) {
        listeners.forEach(l -> l.onSessionClosed(evt));
    }

    @Override
    public void onPartitionStarted(Execution execution, PartitionStartedEvent evt) {
        // Partition and test callbacks pass the execution through as well, so listeners can tell
        // apart work running on different executors.
        listeners.forEach(l -> l.onPartitionStarted(execution, evt));
    }

    @Override
    public void onInputFileUploadStarted(FileTransferStartedEvent evt) {
        listeners.forEach(l -> l.onInputFileUploadStarted(evt));
    }

    @Override
    public void onInputFileUploadProgress(FileTransferProgressEvent evt) {
        listeners.forEach(l -> l.onInputFileUploadProgress(evt));
    }

    @Override
    public void onInputFileUploadFinished(FileTransferFinishedEvent evt) {
        listeners.forEach(l -> l.onInputFileUploadFinished(evt));
    }

    @Override
    public void onTestStarted(Execution execution, ProxyResponseMessage msg) {
        listeners.forEach(l -> l.onTestStarted(execution, msg));
    }

    @Override
    public void onTestOutput(Execution execution, ProxyEventMessage msg) {
        listeners.forEach(l -> l.onTestOutput(execution, msg));
    }

    @Override
    public void onTestFinished(Execution execution, ProxyRequestMessage msg) {
        listeners.forEach(l -> l.onTestFinished(execution, msg));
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
    public void onConnectionLost(URI serverUrl) {
        listeners.forEach(l -> l.onConnectionLost(serverUrl));
    }

    @Override
    public void onOutputFileTransferStarted(AgentIdentity executor, FileTransferStartedEvent evt) {
        listeners.forEach(l -> l.onOutputFileTransferStarted(executor, evt));
    }

    @Override
    public void onOutputFileTransferFinished(AgentIdentity executor, FileTransferFinishedEvent evt) {
        listeners.forEach(l -> l.onOutputFileTransferFinished(executor, evt));
    }

    @Override
    public void onPartitionFinished(Execution execution, PartitionFinishedEvent evt) {
        // Forwarded like the others, so a logging listener and any other registered listener see
        // the same partition result in registration order.
        listeners.forEach(l -> l.onPartitionFinished(execution, evt));
    }

    @Override
    public void onSkipEvent(SkipEvent evt) {
        listeners.forEach(l -> l.onSkipEvent(evt));
    }

    /**
     * Builds a lazy stream over the listeners in registration order, keeps only those with a close
     * action and wraps each as an AutoCloseable for ResourceCloser.closeAll. A listener registered
     * twice with an action appears twice in the list, so its action is wrapped twice.
     */
    @Override
    public void close() {
        ResourceCloser.closeAll(
            listeners.stream()
                .filter(closeActions::containsKey)
                .map(l -> wrapCloseAction(l, closeActions.get(l)))
        );
    }

    /**
     * The raw Consumer cast is needed because a Consumer<?> cannot accept any argument; it matches
     * because addListenerWithCloseAction stored the action together with a listener of the type it
     * accepts.
     */
    private static AutoCloseable wrapCloseAction(ExecutionListener listener, Consumer<?> closeAction) {
        return () -> ((Consumer) closeAction).accept(listener);
    }

}
