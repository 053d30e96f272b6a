package com.torronix.enterprise.testacceleration.client.executor;

import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestPlan;

/**
 * A share of the tests of a run, run in one go by one session.
 */
public final class TestPartition {

    private final int number;
    private final TestPlan testPlan;

    private TestPartition(int number, TestPlan testPlan) {
        this.number = number;
        this.testPlan = testPlan;
    }

    public static TestPartition create(int number, TestPlan testPlan) {
        return new TestPartition(number, testPlan);
    }

    public int getNumber() {
        return number;
    }

    public TestPlan getTestPlan() {
        return testPlan;
    }

    public int getTestCount() {
        return testPlan.getTestIds().size();
    }

    /**
     * Partitions may share a session with others.
     */
    public boolean requiresNewSession() {
        return false;
    }
}
