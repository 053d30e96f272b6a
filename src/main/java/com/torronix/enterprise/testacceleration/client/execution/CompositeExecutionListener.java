/*
 * Fans each executor callback out to a fixed list of listeners, so several consumers can sit where
 * one ExecutorEventListener is expected. Every method passes its arguments unchanged to each
 * listener, in constructor order, on the calling thread.
 */
package com.torronix.enterprise.testacceleration.client.execution;

import java.util.Arrays;
import java.util.List;

import com.torronix.enterprise.testacceleration.client.executor.ExecutorEventListener;
import com.torronix.enterprise.testacceleration.client.executor.event.ExecutionEvent;
import com.torronix.enterprise.testacceleration.client.executor.event.PartitionsRescheduledEvent;
import com.torronix.enterprise.testacceleration.client.executor.event.TestCompletedEvent;
import com.torronix.enterprise.testacceleration.client.session.Execution;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.ProxyEventMessage;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.ProxyRequestMessage;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.ProxyResponseMessage;

public class CompositeExecutionListener implements ExecutorEventListener {

    private final List<ExecutorEventListener> listeners;

    /**
     * The list is backed by the varargs array, so its length and order are fixed at construction;
     * passing no listeners gives a composite that does nothing.
     */
    CompositeExecutionListener(ExecutorEventListener... listeners) {
        this.listeners = Arrays.asList(listeners);
    }

    @Override
    public void onExecutionEvent(Execution context, ExecutionEvent executionEvent) {
        // Listeners run one after another; if one throws, the exception propagates and the
        // listeners after it miss this event.
        listeners.forEach(l -> l.onExecutionEvent(context, executionEvent));
    }

    @Override
    public void onProxyResponse(Execution context, ProxyResponseMessage proxyResponseMessage) {
        listeners.forEach(l -> l.onProxyResponse(context, proxyResponseMessage));
    }

    @Override
    public void onProxyEvent(Execution context, ProxyEventMessage proxyEventMessage) {
        listeners.forEach(l -> l.onProxyEvent(context, proxyEventMessage));
    }

    @Override
    public void onProxyRequest(Execution context, ProxyRequestMessage proxyRequestMessage) {
        listeners.forEach(l -> l.onProxyRequest(context, proxyRequestMessage));
    }

    @Override
    public void onTestCompleted(Execution context, TestCompletedEvent event) {
        listeners.forEach(l -> l.onTestCompleted(context, event));
    }

    @Override
    public void onPartitionsRescheduled(PartitionsRescheduledEvent event) {
        listeners.forEach(l -> l.onPartitionsRescheduled(event));
    }
}
