/*
 * Wraps one ExecutionListener so that each callback runs while holding this wrapper's monitor.
 * Several threads can then report events while the delegate handles one call at a time. Because
 * every method synchronizes on the same object, a slow delegate holds up every other thread that
 * reports an event. The class repeats the forwarding of ForwardingListener instead of extending
 * it, so each callback appears in both classes.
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

import javax.annotation.concurrent.GuardedBy;
import javax.annotation.concurrent.ThreadSafe;

/**
 * The lock gives mutual exclusion, not ordering: when two threads report events at once, the
 * delegate receives them in whichever order the threads take the monitor.
 */
@ThreadSafe
public class SynchronizedListener implements ExecutionListener {

    /**
     * The reference is final, so the guard applies to the calls made through it, not to the field
     * itself.
     */
    @GuardedBy("this")
    private final ExecutionListener delegate;

    /**
     * No null check is made; a null delegate fails on the first event, inside the lock.
     */
    public SynchronizedListener(ExecutionListener delegate) {
        this.delegate = delegate;
    }

    @Override
    public synchronized void onRequestStarted(AccelerationRequestEvent event) {
        // Java monitors are reentrant, so a delegate that calls back into this wrapper on the same
        // thread does not deadlock. A delegate that waits on another thread which in turn calls
        // this wrapper does block.
        delegate.onRequestStarted(event);
    }

    @Override
    public synchronized void onFileEvent(FileEvent event) {
        delegate.onFileEvent(event);
    }

    @Override
    public synchronized void onDiscoveryStarted(DiscoveryStartedEvent event) {
        delegate.onDiscoveryStarted(event);
    }

    @Override
    public synchronized void onJvmOutput(JvmOutputMessage event, Session session) {
        // Output messages take the same lock as lifecycle events, so output handling in the
        // delegate delays every other callback until it returns.
        delegate.onJvmOutput(event, session);
    }

    @Override
    public synchronized void onDiscoveryFinished(DiscoveryFinishedEvent event) {
        delegate.onDiscoveryFinished(event);
    }

    @Override
    public synchronized void onSelectionStarted(SelectionResult event) {
        delegate.onSelectionStarted(event);
    }

    @Override
    public synchronized void onSelectionFinished(SelectionEvent event) {
        // The delegate finishes handling the selection before any other thread's event is let
        // through.
        delegate.onSelectionFinished(event);
    }

    @Override
    public synchronized void onHistoricalExecutionTimesRequested(TotalTestCountRecord event) {
        delegate.onHistoricalExecutionTimesRequested(event);
    }

    @Override
    public synchronized void onHistoricalExecutionTimesReceived(ExecutionTimeRecord event) {
        delegate.onHistoricalExecutionTimesReceived(event);
    }

    @Override
    public synchronized void onPartitioningStarted(ExecutionEnded event) {
        // Partitioning start and finish from different threads cannot interleave inside the
        // delegate, but nothing here checks that the start came first.
        delegate.onPartitioningStarted(event);
    }

    @Override
    public synchronized void onRequestCompleted(TestAccelerationRequestCompleted event) {
        delegate.onRequestCompleted(event);
    }

    @Override
    public synchronized void onPartitioningFinished(ExecutionStarted event) {
        delegate.onPartitioningFinished(event);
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
    public synchronized void onWaitingForExecutors(Instant instant) {
        delegate.onWaitingForExecutors(instant);
    }

    @Override
    public synchronized void onExecutorAssigned(ExecutorAllocationEvent event) {
        // Executor assignment, shutdown and release share the single lock, so a delegate that
        // tracks live executors sees each change as a whole.
        delegate.onExecutorAssigned(event);
    }

    @Override
    public synchronized void onExecutorShutdown(ExecutorShutdownEvent event) {
        delegate.onExecutorShutdown(event);
    }

    @Override
    public synchronized void onExecutorReleased(ExecutorAllocationEvent event) {
        delegate.onExecutorReleased(event);
    }

    @Override
    public synchronized void onWorkerJarUploadStarted(FileTransferStartedEvent event) {
        // Progress updates for the worker jar and for input files take the same lock, so a
        // delegate never sees two progress calls overlap.
        delegate.onWorkerJarUploadStarted(event);
    }

    @Override
    public synchronized void onWorkerJarUploadProgress(FileTransferProgressEvent event) {
        delegate.onWorkerJarUploadProgress(event);
    }

    @Override
    public synchronized void onWorkerJarUploadFinished(FileTransferFinishedEvent event) {
        delegate.onWorkerJarUploadFinished(event);
    }

    @Override
    public synchronized void onSessionOpening(SessionStarted event) {
        delegate.onSessionOpening(event);
    }

    @Override
    public synchronized void onSessionOpened(SessionStarted event) {
        // If a session's opening, opened, closing and closed callbacks come from different
        // threads, they reach the delegate one at a time, in whatever order the threads win the
        // lock.
        delegate.onSessionOpened(event);
    }

    @Override
    public synchronized void onSessionClosing(SessionStarted event) {
        delegate.onSessionClosing(event);
    }

    @Override
    public synchronized void onSessionClosed(SessionUpdate event) {
        delegate.onSessionClosed(event);
    }

    @Override
    public synchronized void onInputFileUploadStarted(FileTransferStartedEvent event) {
        delegate.onInputFileUploadStarted(event);
    }

    @Override
    public synchronized void onInputFileUploadProgress(FileTransferProgressEvent event) {
        delegate.onInputFileUploadProgress(event);
    }

    @Override
    public synchronized void onInputFileUploadFinished(FileTransferFinishedEvent event) {
        delegate.onInputFileUploadFinished(event);
    }

    @Override
    public synchronized void onPartitionStarted(Execution execution, PartitionStartedEvent event) {
        delegate.onPartitionStarted(execution, event);
    }

    @Override
    public synchronized void onTestStarted(Execution execution, ProxyResponseMessage event) {
        // Test start, output and finish for different executions are serialized together. A
        // delegate that keeps per-test maps, as TestDurationListener does, therefore has them
        // touched by one thread at a time when it is reached through this wrapper.
        delegate.onTestStarted(execution, event);
    }

    @Override
    public synchronized void onTestOutput(Execution execution, ProxyEventMessage event) {
        delegate.onTestOutput(execution, event);
    }

    @Override
    public synchronized void onTestFinished(Execution execution, ProxyRequestMessage event) {
        delegate.onTestFinished(execution, event);
    }

    @Override
    public synchronized void onConnectionRetry(URI serverUrl, long failedAttempts) {
        // The parameter is named failedAttempts here and attempts in ForwardingListener; the value
        // passes through unchanged either way.
        delegate.onConnectionRetry(serverUrl, failedAttempts);
    }

    @Override
    public synchronized void onConnectionAttemptFailed(
            URI serverUrl, long attempt, Either<ErrorResponse, Throwable> cause) {
        // A connection failure report waits behind whatever event the delegate is handling, so the
        // delegate never sees it while that event is half processed.
        delegate.onConnectionAttemptFailed(serverUrl, attempt, cause);
    }

    @Override
    public synchronized void onConnectionLost(URI serverUrl) {
        delegate.onConnectionLost(serverUrl);
    }

    @Override
    public synchronized void onOutputFileTransferStarted(AgentIdentity executor, FileTransferStartedEvent event) {
        delegate.onOutputFileTransferStarted(executor, event);
    }

    @Override
    public synchronized void onOutputFileTransferFinished(AgentIdentity executor, FileTransferFinishedEvent event) {
        // Output transfer start and finish are forwarded with the executor identity under the
        // lock; the wrapper itself keeps no record of transfers in progress.
        delegate.onOutputFileTransferFinished(executor, event);
    }

    @Override
    public synchronized void onPartitionFinished(Execution execution, PartitionFinishedEvent event) {
        delegate.onPartitionFinished(execution, event);
    }

    @Override
    public synchronized void onResultEvent(SessionEnded event) {
        // Session results take the lock too, so they cannot reach the delegate while a test event
        // from another thread is still being handled.
        delegate.onResultEvent(event);
    }

    @Override
    public synchronized void onDistributionConfigRestricted(DistributionConfigRestrictedEvent event){
        delegate.onDistributionConfigRestricted(event);
    }

    @Override
    public synchronized void onSkipEvent(SkipEvent event){
        // As with every callback here, an exception from the delegate propagates to the caller,
        // and the monitor is released on the way out.
        delegate.onSkipEvent(event);
    }
}
