/*
 * Gives every listener callback shown here an empty body, so a subclass overrides only the events
 * it needs and inherits a silent no-op for the rest. The callbacks span a request's course:
 * connection retries and losses, discovery, selection, historical execution times, partitioning,
 * file transfers, sessions, tests and executors. Every shown method returns void and reads none of
 * its arguments. Calling one has no effect unless a subclass overrides it.
 */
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
 * Abstract even though no abstract method is shown, so it is used only through subclasses. A
 * subclass that overrides nothing ignores every event shown here.
 */
public abstract class EventListenerAdapter implements EventListener {

    @Override
    public void onRequestStarted(AccelerationRequestEvent event) {}

    @Override
    public void onConnectionRetry(URI serverUrl, long failedAttempts) {}

    /**
     * The failure is an Either holding either the server's ErrorResponse or a Throwable. The
     * default ignores both, so an override has to handle each side itself.
     */
    @Override
    public void onConnectionAttemptFailed(URI serverUrl, long attempt, Either<ErrorResponse, Throwable> failure) {}

    @Override
    public void onConnectionLost(URI serverUrl) {}

    @Override
    public void onFileEvent(FileEvent event) {}

    @Override
    public void onDiscoveryStarted(DiscoveryStartedEvent event) {}

    /**
     * The Session comes with the output message, so an override can tell which session produced
     * it; by default the output is dropped.
     */
    @Override
    public void onJvmOutput(JvmOutputMessage event, Session session) {}

    @Override
    public void onDiscoveryFinished(DiscoveryFinishedEvent event) {}

    @Override
    public void onSelectionStarted(SelectionResult event) {}

    @Override
    public void onSelectionFinished(SelectionEvent event) {}

    @Override
    public void onHistoricalExecutionTimesRequested(TotalTestCountRecord event) {}

    @Override
    public void onHistoricalExecutionTimesReceived(ExecutionTimeRecord event) {}

    @Override
    public void onPartitioningStarted(ExecutionEnded event) {}

    @Override
    public void onPartitioningFinished(ExecutionStarted event) {}

    @Override
    public void onRequestCompleted(TestAccelerationRequestCompleted event) {}

    /**
     * Output-file transfers carry the AgentIdentity of the executor involved. The worker-jar and
     * input-file upload callbacks below receive only the transfer event.
     */
    @Override
    public void onOutputFileTransferStarted(AgentIdentity executor, FileTransferStartedEvent event) {}

    @Override
    public void onOutputFileTransferFinished(AgentIdentity executor, FileTransferFinishedEvent event) {}

    @Override
    public void onWorkerJarUploadStarted(FileTransferStartedEvent event) {}

    /**
     * Progress events have their own callback, separate from start and finish, so an override can
     * show progress without also handling the transfer's bounds.
     */
    @Override
    public void onWorkerJarUploadProgress(FileTransferProgressEvent event) {}

    @Override
    public void onWorkerJarUploadFinished(FileTransferFinishedEvent event) {}

    @Override
    public void onInputFileUploadStarted(FileTransferStartedEvent event) {}

    @Override
    public void onInputFileUploadProgress(FileTransferProgressEvent event) {}

    @Override
    public void onInputFileUploadFinished(FileTransferFinishedEvent event) {}

    /**
     * Opening, opened and closing all receive a SessionStarted event, while closed receives a
     * SessionUpdate. An override of each needs the matching argument type.
     */
    @Override
    public void onSessionOpening(SessionStarted event) {}

    @Override
    public void onSessionOpened(SessionStarted event) {}

    @Override
    public void onSessionClosing(SessionStarted event) {}

    @Override
    public void onSessionClosed(SessionUpdate event) {}

    /**
     * Partition and test callbacks receive the Execution they belong to, which lets an override
     * group events per execution; the defaults ignore both arguments.
     */
    @Override
    public void onPartitionStarted(Execution execution, PartitionStartedEvent event) {}

    @Override
    public void onTestStarted(Execution execution, ProxyResponseMessage event) {}

    @Override
    public void onTestOutput(Execution execution, ProxyEventMessage event) {}

    @Override
    public void onTestFinished(Execution execution, ProxyRequestMessage event) {}

    @Override
    public void onPartitionFinished(Execution execution, PartitionFinishedEvent event) {}

    @Override
    public void onExecutorAssigned(ExecutorAllocationEvent event) {}

    @Override
    public void onExecutorShutdown(ExecutorShutdownEvent event) {}

    @Override
    public void onExecutorReleased(ExecutorAllocationEvent event) {}

    @Override
    public void onRemoteExecutorsRequested(RemoteExecutorsRequestedEvent event) {}

    @Override
    public void onCompatibleExecutorsFound(CompatibleExecutorsEvent event) {}

    /**
     * Receives only an Instant, with no event object, so an override learns when waiting began but
     * nothing about which executors are awaited.
     */
    @Override
    public void onWaitingForExecutors(Instant instant) {}

    @Override
    public void onResultEvent(SessionEnded event) {}

    @Override
    public void onDistributionConfigRestricted(DistributionConfigRestrictedEvent event) {}

    /**
     * Like every other shown callback, skipped work is ignored unless a subclass overrides this
     * method.
     */
    @Override
    public void onSkipEvent(SkipEvent event) {}

}
