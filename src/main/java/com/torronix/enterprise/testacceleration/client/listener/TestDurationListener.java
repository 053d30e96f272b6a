/*
 * Measures each discovered test from its start to its finish and records the duration through the
 * historical execution time service, unless the test or a nested test failed. Discovery fills the
 * set of tests to measure. A start creates an entry that nested tests share, and the finish of the
 * test that created the entry closes it. The factory skips the wrapper entirely when recording
 * cannot happen.
 */
package com.torronix.enterprise.testacceleration.client.listener;

import com.torronix.enterprise.testacceleration.client.session.Execution;
import com.torronix.enterprise.testacceleration.client.execution.AbstractTestAccelerationContext;
import com.torronix.enterprise.testacceleration.client.execution.DiscoveryFinishedEvent;
import com.torronix.enterprise.testacceleration.client.execution.HistoricalExecutionTimeProvider;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.ProxyRequestMessage;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.ProxyResponseMessage;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestId;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestResult;

import java.time.Duration;
import java.time.Instant;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class TestDurationListener extends ForwardingListener {

    public static ExecutionListener create(
            ExecutionListener delegate,
            HistoricalExecutionTimeProvider service,
            AbstractTestAccelerationContext context) {
        // Example: with recording suppressed, the delegate itself is returned, so no entries are
        // ever kept for that run.
        if (isEnabled(service, context)) {
            return new TestDurationListener(delegate, service, context);
        } else {
            return delegate;
        }
    }

    private static boolean isEnabled(
            HistoricalExecutionTimeProvider service, AbstractTestAccelerationContext context) {
        // The checks short-circuit in order: a null history key returns false before the service
        // is compared or the request is read.
        return context.getHistoryKey() != null
                && !service.equals(HistoricalExecutionTimeProvider.NO_OP)
                && !context.isRecordingSuppressed()
                && context.getRequest().getTestDistributionConfig().isEnabled();
    }

    /**
     * Maps a measured test's id, and the ids of tests nested under it, to one shared entry. Both
     * collections are plain hash collections with no locking of their own.
     */
    private final Map<TestId, TestEntry> entriesByTestId = new HashMap<>();
    /**
     * Holds the ids that discovery marked for measuring. An id is dropped once its own finish is
     * seen, so a later restart of the same test creates no new entry.
     */
    private final Set<TestId> activeTestIds = new HashSet<>();

    private final HistoricalExecutionTimeProvider service;
    private final AbstractTestAccelerationContext context;

    private TestDurationListener(
            ExecutionListener delegate,
            HistoricalExecutionTimeProvider service,
            AbstractTestAccelerationContext context) {
        super(delegate);
        this.service = service;
        this.context = context;
    }


    @Override
    public void onDiscoveryFinished(DiscoveryFinishedEvent event) {
        super.onDiscoveryFinished(event);
        if (event.getTestPlans() != null) {
            // A repeated discovery adds to the set; a null test plan leaves it unchanged.
            this.activeTestIds.addAll(event.getTestPlans().getMergedTestIds());
        }
    }

    @Override
    public void onTestStarted(Execution execution, ProxyResponseMessage event) {
        super.onTestStarted(execution, event);
        if (activeTestIds.contains(event.getTestId())) {
            entriesByTestId.put(event.getTestId(), new TestEntry(event.getTestId(), event.getInstant()));
        } else if (event.getTestInfo().getParentId() != null) {
            // nested tests share the entry of their tracked parent
            TestEntry entry = this.entriesByTestId.get(event.getTestInfo().getParentId());
            // Example: tracked A starts, then B with parent A gets A's entry, then C with parent B
            // finds that same entry, so nesting of any depth leads back to A.
            if (entry != null) {
                entriesByTestId.put(event.getTestId(), entry);
            }
        }
    }

    @Override
    public void onTestFinished(Execution execution, ProxyRequestMessage event) {
        super.onTestFinished(execution, event);
        TestEntry entry = this.entriesByTestId.remove(event.getTestId());
        if (entry != null) {
            // The flag lives on the shared entry, so a failing nested test marks the whole
            // measured test as failed.
            if (event.getTestResult().getStatus() == TestResult.Status.FAILED) {
                entry.failed = true;
            }
            // Only the finish of the test that created the entry records a duration; nested
            // finishes just drop their mapping. Example: A starts at 10s and finishes at 15s with
            // no failures, so 5s is recorded.
            if (entry.parentTestId.equals(event.getTestId())) {
                this.activeTestIds.remove(entry.parentTestId);
                if (!entry.failed) {
                    this.service.recordDuration(this.context, event.getTestId(), Duration.between(entry.start, event.getInstant()));
                }
            }
        }
    }

    private static class TestEntry {

        final TestId parentTestId;
        final Instant start;
        boolean failed;

        TestEntry(TestId parentTestId, Instant start) {
            this.parentTestId = parentTestId;
            this.start = start;
        }
    }
}
