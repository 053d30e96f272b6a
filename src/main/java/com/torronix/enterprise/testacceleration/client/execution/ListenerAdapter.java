/*
 * Turns executor events for one run into calls on an execution listener, so the executors can
 * report through their own listener interface. Partition start and finish events and rescheduling
 * are passed on with their typed events. Each kind of proxy message maps to one test callback.
 */
package com.torronix.enterprise.testacceleration.client.execution;

import com.torronix.enterprise.testacceleration.client.executor.ExecutorEventListener;
import com.torronix.enterprise.testacceleration.client.executor.event.ExecutionEvent;
import com.torronix.enterprise.testacceleration.client.executor.event.PartitionFinishedEvent;
import com.torronix.enterprise.testacceleration.client.executor.event.PartitionStartedEvent;
import com.torronix.enterprise.testacceleration.client.executor.event.PartitionsRescheduledEvent;
import com.torronix.enterprise.testacceleration.client.executor.event.TestCompletedEvent;
import com.torronix.enterprise.testacceleration.client.session.Execution;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.ProxyEventMessage;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.ProxyRequestMessage;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.ProxyResponseMessage;

/**
 * Passes the events of a partition's run on to the execution listener; the end of the run is told
 * by the partition finished event.
 */
final class ListenerAdapter implements ExecutorEventListener {

    /**
     * Receives every forwarded call; it is the adapter's only state.
     */
    private final ExecutionListener listener;

    ListenerAdapter(ExecutionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onExecutionEvent(Execution execution, ExecutionEvent event) {
        // Dispatch is by runtime type, so an ExecutionEvent that is neither a partition started
        // nor a partition finished event is dropped here without notice.
        if (event instanceof PartitionStartedEvent) {
            listener.onPartitionStarted(execution, (PartitionStartedEvent) event);
        } else if (event instanceof PartitionFinishedEvent) {
            listener.onPartitionFinished(execution, (PartitionFinishedEvent) event);
        }
    }

    @Override
    public void onProxyResponse(Execution execution, ProxyResponseMessage message) {
        listener.onTestStarted(execution, message);
    }

    @Override
    public void onProxyEvent(Execution execution, ProxyEventMessage message) {
        listener.onTestOutput(execution, message);
    }

    @Override
    public void onProxyRequest(Execution execution, ProxyRequestMessage message) {
        listener.onTestFinished(execution, message);
    }

    /**
     * Completed-test events are not passed on to the execution listener.
     */
    @Override
    public void onTestCompleted(Execution execution, TestCompletedEvent event) {
    }

    @Override
    public void onPartitionsRescheduled(PartitionsRescheduledEvent event) {
        // Rescheduling concerns no single execution, so it is passed on without one.
        listener.onPartitionsRescheduled(event);
    }
}
