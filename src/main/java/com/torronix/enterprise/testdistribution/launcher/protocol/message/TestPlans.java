package com.torronix.enterprise.testdistribution.launcher.protocol.message;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * The test plans of one run.
 */
public final class TestPlans {

    private final List<TestPlan> testPlans;

    private TestPlans(List<TestPlan> testPlans) {
        this.testPlans = testPlans;
    }

    public static TestPlans create(List<TestPlan> testPlans) {
        return new TestPlans(testPlans);
    }

    public List<TestPlan> getTestPlans() {
        return testPlans;
    }

    /**
     * The plans with only the given tests; plans left without tests are dropped.
     */
    public TestPlans withTestIds(Set<TestId> testIds) {
        // Keeps plan order and the order of ids within each plan; the requirements set is shared
        // with the original plan.
        List<TestPlan> selected = new ArrayList<>();
        for (TestPlan plan : testPlans) {
            List<TestId> ids = plan.getTestIds().stream().filter(testIds::contains).collect(Collectors.toList());
            if (!ids.isEmpty()) {
                selected.add(TestPlan.create(plan.getTestRequirements(), ids));
            }
        }
        return create(selected);
    }

    /**
     * The ids of all plans, in plan order.
     */
    public Set<TestId> getMergedTestIds() {
        // A test id found in several plans appears once, at its first position.
        Set<TestId> ids = new LinkedHashSet<>();
        testPlans.forEach(plan -> ids.addAll(plan.getTestIds()));
        return ids;
    }
}
