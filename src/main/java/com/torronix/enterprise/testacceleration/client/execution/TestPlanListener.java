package com.torronix.enterprise.testacceleration.client.execution;

/**
 * Receives the verified test plans of a run.
 */
@FunctionalInterface
public interface TestPlanListener {

    /**
     * Called with the plans grouped by restriction once they were checked.
     */
    void onEvent(TestPlanVerification verification);
}
