package com.torronix.enterprise.testdistribution.launcher.protocol.message;

import java.util.List;

/**
 * The test plans that a discovery found.
 */
public interface TestDiscoveryResult {

    List<TestPlan> getTestPlans();

    /**
     * The number of test classes of all plans.
     */
    default int totalTestCount() {
        // Sums the test ids of each plan; an empty plan list gives zero.
        return getTestPlans().stream().mapToInt(plan -> plan.getTestIds().size()).sum();
    }
}
