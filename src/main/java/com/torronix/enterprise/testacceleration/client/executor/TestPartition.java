package com.torronix.enterprise.testacceleration.client.executor;

import com.torronix.enterprise.testdistribution.launcher.protocol.message.RetryConfig;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestPlan;

/**
 * A share of the tests of a run, run in one go by one session, which runs its failed tests again as
 * its retry context says. A partition that is rescheduled runs again as its next attempt.
 */
public final class TestPartition {

    private final int number;
    private final TestPlan testPlan;
    private final int attempt;
    private final RetryConfig retryContext;

    private TestPartition(int number, TestPlan testPlan, int attempt, RetryConfig retryContext) {
        this.number = number;
        this.testPlan = testPlan;
        this.attempt = attempt;
        this.retryContext = retryContext;
    }

    public static TestPartition create(int number, TestPlan testPlan, RetryConfig retryContext) {
        // The first run is attempt 1, so PartitionStartedEvent reports a retry count of 0 for it.
        return new TestPartition(number, testPlan, 1, retryContext);
    }

    public TestPartition nextAttempt() {
        // Number, plan and retry context stay the same and only the attempt grows, for example
        // from 1 to 2 on the first rescheduling; this partition itself is left unchanged.
        return new TestPartition(number, testPlan, attempt + 1, retryContext);
    }

    public int getNumber() {
        return number;
    }

    public TestPlan getTestPlan() {
        return testPlan;
    }

    public int getTestCount() {
        // Counts the test ids of the plan, so an empty plan gives 0.
        return testPlan.getTestIds().size();
    }

    public int attempt() {
        return attempt;
    }

    public RetryConfig retryContext() {
        return retryContext;
    }

    /**
     * Partitions may share a session with others.
     */
    public boolean requiresNewSession() {
        return false;
    }
}
