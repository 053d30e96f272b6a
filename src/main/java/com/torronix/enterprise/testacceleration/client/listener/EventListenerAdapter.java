package com.torronix.enterprise.testacceleration.client.listener;

import com.torronix.enterprise.java.tuple.Pair;
import com.torronix.enterprise.testacceleration.client.connector.ConnectionAttempts;
import com.torronix.enterprise.testacceleration.client.execution.AccelerationRequestEvent;
import com.torronix.enterprise.testacceleration.client.execution.BuildFinishedEvent;
import com.torronix.enterprise.testacceleration.client.execution.DiscoveryFinishedEvent;
import com.torronix.enterprise.testacceleration.client.execution.DiscoveryStartedEvent;
import com.torronix.enterprise.testacceleration.client.execution.DistributionConfigRestrictedEvent;
import com.torronix.enterprise.testacceleration.client.execution.ExecutionTimeRecord;
import com.torronix.enterprise.testacceleration.client.execution.ResultEvent;
import com.torronix.enterprise.testacceleration.client.execution.TaskEvent;
import com.torronix.enterprise.testacceleration.client.execution.TestAccelerationRequestCompleted;
import com.torronix.enterprise.testacceleration.client.execution.TotalTestCountRecord;
import com.torronix.enterprise.testacceleration.client.execution.WorkerEvent;
import com.torronix.enterprise.testacceleration.client.execution.WorkerStatusEvent;
import com.torronix.enterprise.testacceleration.client.executor.event.ConnectEvent;
import com.torronix.enterprise.testacceleration.client.executor.event.DisconnectEvent;
import com.torronix.enterprise.testacceleration.client.executor.event.ExecutorReadyEvent;
import com.torronix.enterprise.testacceleration.client.executor.event.ExecutorStoppedEvent;
import com.torronix.enterprise.testacceleration.client.executor.event.FailureEvent;
import com.torronix.enterprise.testacceleration.client.executor.event.FinishEvent;
import com.torronix.enterprise.testacceleration.client.executor.event.OutputEvent;
import com.torronix.enterprise.testacceleration.client.executor.event.RetryEvent;
import com.torronix.enterprise.testacceleration.client.executor.event.SkipEvent;
import com.torronix.enterprise.testacceleration.client.executor.event.StartEvent;
import com.torronix.enterprise.testacceleration.client.file.FileEvent;
import com.torronix.enterprise.testacceleration.client.selection.SelectionEvent;
import com.torronix.enterprise.testacceleration.client.selection.SelectionResult;
import com.torronix.enterprise.testacceleration.client.session.AgentIdentity;
import com.torronix.enterprise.testacceleration.client.session.ClientSession;
import com.torronix.enterprise.testacceleration.client.session.TestExecution;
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
    public void onConnectionAttemptFailed(URI serverUrl, long attempt, Pair<ConnectionAttempts.Attempt, Throwable> failure) {}

    @Override
    public void onConnected(URI serverUrl) {}

    @Override
    public void onFileEvent(FileEvent event) {}

    @Override
    public void onSessionEvent(DiscoveryStartedEvent event) {}

    @Override
    public void onClientMessage(JvmOutputMessage event, ClientSession session) {}

    @Override
    public void onJobEvent(DiscoveryFinishedEvent event) {}

    @Override
    public void onSelectionEvent(SelectionEvent event) {}

    @Override
    public void onSelectionResult(SelectionResult event) {}

    @Override
    public void onExecutionResult(TotalTestCountRecord event) {}

    @Override
    public void onExecutionStatus(ExecutionTimeRecord event) {}

    @Override
    public void onWorkerEvent(WorkerEvent event) {}

    @Override
    public void onWorkerStatus(WorkerStatusEvent event) {}

    @Override
    public void onBuildEvent(TestAccelerationRequestCompleted event) {}

    @Override
    public void onExecutorRetry(AgentIdentity executor, RetryEvent event) {}

    /**
     * Despite its name, this receives a DisconnectEvent for the given executor. Overriding it with
     * a ConnectEvent parameter would not override it.
     */
    @Override
    public void onExecutorConnect(AgentIdentity executor, DisconnectEvent event) {}

    @Override
    public void onRetryEvent(RetryEvent event) {}

    @Override
    public void onConnectEvent(ConnectEvent event) {}

    @Override
    public void onDisconnectEvent(DisconnectEvent event) {}

    @Override
    public void onRetryFinished(RetryEvent event) {}

    @Override
    public void onConnectFinished(ConnectEvent event) {}

    @Override
    public void onDisconnectFinished(DisconnectEvent event) {}

    @Override
    public void onTaskStarted(TaskEvent event) {}

    @Override
    public void onTaskFinished(TaskEvent event) {}

    @Override
    public void onTaskSkipped(TaskEvent event) {}

    @Override
    public void onBuildFinished(BuildFinishedEvent event) {}

    /**
     * Output is tied to a specific test execution, unlike the executor-level events below.
     */
    @Override
    public void onOutputEvent(TestExecution execution, OutputEvent event) {}

    @Override
    public void onServerMessage(TestExecution execution, ProxyResponseMessage event) {}

    @Override
    public void onHeartbeat(TestExecution execution, ProxyEventMessage event) {}

    @Override
    public void onShutdown(TestExecution execution, ProxyRequestMessage event) {}

    @Override
    public void onFailureEvent(TestExecution execution, FailureEvent event) {}

    @Override
    public void onStartEvent(StartEvent event) {}

    @Override
    public void onFinishEvent(FinishEvent event) {}

    @Override
    public void onStartFinished(StartEvent event) {}

    @Override
    public void onExecutorStopped(ExecutorStoppedEvent event) {}

    @Override
    public void onExecutorReady(ExecutorReadyEvent event) {}

    /**
     * Receives a bare timestamp with no accompanying event.
     */
    @Override
    public void onInstant(Instant instant) {}

    @Override
    public void onResultEvent(ResultEvent event) {}

    @Override
    public void onStatusEvent(DistributionConfigRestrictedEvent event) {}

    @Override
    public void onSkipEvent(SkipEvent event) {}

}
