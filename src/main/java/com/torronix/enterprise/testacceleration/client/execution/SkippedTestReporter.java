package com.torronix.enterprise.testacceleration.client.execution;

import java.time.Clock;
import java.time.Instant;
import java.util.ArrayDeque;
import java.util.Deque;

import com.torronix.enterprise.testacceleration.client.executor.ExecutorEventListener;
import com.torronix.enterprise.testacceleration.client.executor.event.ExecutionEvent;
import com.torronix.enterprise.testacceleration.client.executor.event.PartitionsRescheduledEvent;
import com.torronix.enterprise.testacceleration.client.executor.event.TestCompletedEvent;
import com.torronix.enterprise.testacceleration.client.session.Execution;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.ProxyEventMessage;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.ProxyRequestMessage;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.ProxyResponseMessage;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestId;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestResult;

/**
 * Tracks tests that received a proxy response but no matching request yet. On an aborted
 * completion, each of them is reported to the delegate as SKIPPED. The deque has no locking, so
 * callbacks must not run concurrently.
 */
class SkippedTestReporter implements ExecutorEventListener {

    private final ExecutorEventListener delegate;
    private final Clock clock;

    private final Deque<TestId> pendingTestIds = new ArrayDeque<>();

    SkippedTestReporter(ExecutorEventListener delegate, Clock clock) {
        this.delegate = delegate;
        this.clock = clock;
    }

    @Override
    public void onExecutionEvent(Execution context, ExecutionEvent executionEvent) {
        delegate.onExecutionEvent(context, executionEvent);
    }

    @Override
    public void onProxyResponse(Execution context, ProxyResponseMessage proxyResponseMessage) {
        delegate.onProxyResponse(context, proxyResponseMessage);
        // Newest first. Duplicates are kept, one entry per response.
        pendingTestIds.addFirst(proxyResponseMessage.getTestId());
    }

    @Override
    public void onProxyEvent(Execution context, ProxyEventMessage proxyEventMessage) {
        delegate.onProxyEvent(context, proxyEventMessage);
    }

    @Override
    public void onProxyRequest(Execution context, ProxyRequestMessage proxyRequestMessage) {
        delegate.onProxyRequest(context, proxyRequestMessage);
        // remove(Object) drops only the first equal entry, which is the most recent one.
        pendingTestIds.remove(proxyRequestMessage.getTestId());
    }

    @Override
    public void onTestCompleted(Execution context, TestCompletedEvent event) {
        // Tests still pending when the event reports an abort are reported as skipped.
        if (event.getResult().getStatus().isAborted()) {
            Instant ts = clock.instant();
            TestResult skipped = TestResult.create(TestResult.Status.SKIPPED);
            pendingTestIds.forEach(testId -> {
                delegate.onProxyRequest(context, ProxyRequestMessage.create(ts, testId, skipped));
            });
        }
        delegate.onTestCompleted(context, event);
    }

    @Override
    public void onPartitionsRescheduled(PartitionsRescheduledEvent event) {
        delegate.onPartitionsRescheduled(event);
    }
}
