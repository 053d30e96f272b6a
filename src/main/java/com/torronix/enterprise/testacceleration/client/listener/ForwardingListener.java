/*
 * Passes each listener callback unchanged to a single delegate, so a subclass overrides only the
 * events it handles and calls super to keep the delegate informed. Every method here makes exactly
 * one delegate call with the same arguments and adds no locking, filtering or state.
 * MissingCoverageListener and TestDurationListener forward first and then do their own
 * bookkeeping. TestDurationListener.create can return the bare delegate when its feature is off,
 * so a chain of these wrappers may have any length.
 */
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
 * Declared abstract although it has no abstract methods, so it is used only through a subclass.
 * Being package-private, those subclasses must live in this package.
 */
abstract class ForwardingListener implements ExecutionListener {

    /**
     * Set once in the constructor and never replaced; every callback ends in a call on it.
     */
    private final ExecutionListener delegate;

    /**
     * The delegate is not checked, so a null delegate is accepted here and fails with a
     * NullPointerException only when the first event arrives.
     */
    ForwardingListener(ExecutionListener delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onRequestStarted(AccelerationRequestEvent event) {
        // Runs the delegate on the caller's thread with no lock, so concurrent callers reach the
        // delegate concurrently unless the chain contains a SynchronizedListener.
        delegate.onRequestStarted(event);
    }

    @Override
    public void onFileEvent(FileEvent event) {
        delegate.onFileEvent(event);
    }

    @Override
    public void onDiscoveryStarted(DiscoveryStartedEvent event) {
        // TestDurationListener overrides this and reads the discovered test ids only after this
        // call returns.
        delegate.onDiscoveryStarted(event);
    }

    @Override
    public void onJvmOutput(JvmOutputMessage event, Session session) {
        // Forwards the session together with the output message; neither is inspected here.
        delegate.onJvmOutput(event, session);
    }

    @Override
    public void onDiscoveryFinished(DiscoveryFinishedEvent event) {
        delegate.onDiscoveryFinished(event);
    }

    @Override
    public void onSelectionStarted(SelectionResult event) {
        // Selection start carries a SelectionResult while the finish carries a SelectionEvent;
        // each is forwarded as its own type without conversion.
        delegate.onSelectionStarted(event);
    }

    @Override
    public void onSelectionFinished(SelectionEvent event) {
        // MissingCoverageListener calls this before it reads the coverage, so the delegate has
        // seen the event even if that later step throws.
        delegate.onSelectionFinished(event);
    }

    @Override
    public void onHistoricalExecutionTimesRequested(TotalTestCountRecord event) {
        // The request and the reply for historical execution times are two separate callbacks;
        // nothing here pairs them up.
        delegate.onHistoricalExecutionTimesRequested(event);
    }

    @Override
    public void onHistoricalExecutionTimesReceived(ExecutionTimeRecord event) {
        delegate.onHistoricalExecutionTimesReceived(event);
    }

    @Override
    public void onPartitioningStarted(ExecutionEnded event) {
        // The partitioning callbacks take the event types the interface declares and hand them to
        // the delegate as given.
        delegate.onPartitioningStarted(event);
    }

    @Override
    public void onPartitioningFinished(ExecutionStarted event) {
        delegate.onPartitioningFinished(event);
    }

    @Override
    public void onRequestCompleted(TestAccelerationRequestCompleted event) {
        delegate.onRequestCompleted(event);
    }

    @Override
    public void onExecutorAssigned(ExecutorAllocationEvent event) {
        // Executor assignment, shutdown and release are forwarded independently; no record of
        // which executors are live is kept here.
        delegate.onExecutorAssigned(event);
    }

    @Override
    public void onExecutorShutdown(ExecutorShutdownEvent event) {
        delegate.onExecutorShutdown(event);
    }

    /**
     * This receives an allocation event just like onExecutorAssigned, but it reaches a different delegate
     * method. Overriding one of the two does not intercept the other.
     */
    @Override
    public void onExecutorReleased(ExecutorAllocationEvent event) {
        delegate.onExecutorReleased(event);

    }

    @Override
    public void onWorkerJarUploadStarted(FileTransferStartedEvent event) {
        // The start, progress and finished callbacks of an upload are forwarded one by one, so an
        // upload whose finish never arrives leaves nothing pending in this class.
        delegate.onWorkerJarUploadStarted(event);
    }

    @Override
    public void onWorkerJarUploadProgress(FileTransferProgressEvent event){
        delegate.onWorkerJarUploadProgress(event);
    }
    @Override
    public void onWorkerJarUploadFinished(FileTransferFinishedEvent event) {
        delegate.onWorkerJarUploadFinished(event);
    }

    /**
     * This is kept apart from onWorkerJarUploadStarted although both carry a transfer start: the worker jar
     * upload goes to onWorkerJarUploadStarted, input file uploads come here.
     */
    @Override
    public void onInputFileUploadStarted(FileTransferStartedEvent event) {
        delegate.onInputFileUploadStarted(event);
    }

    @Override
    public void onInputFileUploadProgress(FileTransferProgressEvent event){
        delegate.onInputFileUploadProgress(event);
    }
    @Override
    public void onInputFileUploadFinished(FileTransferFinishedEvent event){
        delegate.onInputFileUploadFinished(event);
    }

    @Override
    public void onConnectionRetry(URI serverUrl, long attempts) {
        // The attempt count is passed through untouched; SynchronizedListener names the same
        // parameter failedAttempts.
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
    public void onConnectionLost(URI serverUrl) {
        // A lost connection is reported only by its URI, with no cause attached.
        delegate.onConnectionLost(serverUrl);
    }

    @Override
    public void onOutputFileTransferStarted(AgentIdentity executor, FileTransferStartedEvent event){
        // Output file transfers name the executor they came from; the identity and the event are
        // forwarded together.
        delegate.onOutputFileTransferStarted(executor, event);
    }

    @Override
    public void onOutputFileTransferFinished(AgentIdentity executor, FileTransferFinishedEvent event){
        delegate.onOutputFileTransferFinished(executor, event);
    }

    @Override
    public void onSessionOpening(SessionStarted event) {
        delegate.onSessionOpening(event);
    }

    /**
     * onSessionOpening, onSessionOpened and onSessionClosing all take a SessionStarted, so only the
     * method called tells them apart, not the event type.
     */
    @Override
    public void onSessionOpened(SessionStarted event) {
        delegate.onSessionOpened(event);
    }

    @Override
    public void onSessionClosing(SessionStarted event) {
        delegate.onSessionClosing(event);
    }

    @Override
    public void onSessionClosed(SessionUpdate event) {
        // Unlike the three session callbacks before it, this one carries a SessionUpdate, whose
        // outcome PendingTestTracker reads in its own onSessionClosed.
        delegate.onSessionClosed(event);
    }

    @Override
    public void onPartitionStarted(Execution execution, PartitionStartedEvent event) {
        delegate.onPartitionStarted(execution, event);
    }

    @Override
    public void onTestStarted(Execution execution, ProxyResponseMessage event) {
        // TestDurationListener overrides the test start and finish callbacks and calls these
        // first, so the delegate sees each test event before any duration bookkeeping.
        delegate.onTestStarted(execution, event);
    }

    @Override
    public void onTestOutput(Execution execution, ProxyEventMessage event) {
        delegate.onTestOutput(execution, event);
    }

    @Override
    public void onTestFinished(Execution execution, ProxyRequestMessage event) {
        delegate.onTestFinished(execution, event);
    }

    @Override
    public void onPartitionFinished(Execution execution, PartitionFinishedEvent event) {
        // No matching against the earlier onPartitionStarted is done here; the Execution and the
        // event go straight through.
        delegate.onPartitionFinished(execution, event);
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
    public void onWaitingForExecutors(Instant instant) {
        // Only the instant is forwarded, because this callback carries no event object.
        delegate.onWaitingForExecutors(instant);
    }

    @Override
    public void onResultEvent(SessionEnded event) {
        delegate.onResultEvent(event);
    }

    @Override
    public void onDistributionConfigRestricted(DistributionConfigRestrictedEvent event) {
        delegate.onDistributionConfigRestricted(event);
    }

    @Override
    public void onSkipEvent(SkipEvent event) {
        // Last forwarder in the class; a new ExecutionListener callback is passed on by this class
        // only once a method like these is added for it.
        delegate.onSkipEvent(event);
    }
}
