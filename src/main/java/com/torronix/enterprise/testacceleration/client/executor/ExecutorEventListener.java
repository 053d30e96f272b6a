package com.torronix.enterprise.testacceleration.client.executor;

import com.torronix.enterprise.testacceleration.client.executor.event.ExecutionEvent;
import com.torronix.enterprise.testacceleration.client.executor.event.PartitionsRescheduledEvent;
import com.torronix.enterprise.testacceleration.client.executor.event.TestCompletedEvent;
import com.torronix.enterprise.testacceleration.client.session.Execution;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.ProxyEventMessage;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.ProxyRequestMessage;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.ProxyResponseMessage;

/**
 * Receives what happens while an executor runs a partition.
 */
public interface ExecutorEventListener {

    /**
     * Receives partition-level events, such as PartitionStartedEvent and PartitionFinishedEvent,
     * for the given execution.
     */
    void onExecutionEvent(Execution execution, ExecutionEvent event);

    /**
     * A test or container started.
     */
    void onProxyResponse(Execution execution, ProxyResponseMessage message);

    /**
     * A test wrote output.
     */
    void onProxyEvent(Execution execution, ProxyEventMessage message);

    /**
     * A test or container finished.
     */
    void onProxyRequest(Execution execution, ProxyRequestMessage message);

    /**
     * The partition's tests ended, at the end of the run.
     */
    void onTestCompleted(Execution execution, TestCompletedEvent event);

    /**
     * Unlike the other callbacks, this one carries no execution; the event holds the partition
     * number and its tests instead.
     */
    void onPartitionsRescheduled(PartitionsRescheduledEvent event);
}
