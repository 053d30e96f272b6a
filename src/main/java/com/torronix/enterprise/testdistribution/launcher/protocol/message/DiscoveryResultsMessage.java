/*
 * Answers a discovery either with the found test plans and their must-run tests, or with a failure
 * and both collections empty. The two factories decide which case applies, so `getFailure` returns
 * null exactly when `create` was used. `hasTests` and `totalTestCount` come from the interfaces
 * and sum the test ids over the plans.
 */
package com.torronix.enterprise.testdistribution.launcher.protocol.message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

/**
 * The discovery answer as a forked JVM sends it and as the discovery results cache stores it.
 */
public final class DiscoveryResultsMessage implements LauncherMessage, DiscoveryResponse {

    private final List<TestPlan> testPlans;
    private final Set<MustRunTest> mustRunTests;
    @Nullable
    private final FailureInfo failure;

    private DiscoveryResultsMessage(List<TestPlan> testPlans, Set<MustRunTest> mustRunTests, @Nullable FailureInfo failure) {
        // The copies detach the message from the caller's collections and hold them in
        // serializable `ArrayList` and `HashSet` types.
        this.testPlans = new ArrayList<>(testPlans);
        // The `HashSet` drops duplicate must-run tests, which are compared by test id.
        this.mustRunTests = new HashSet<>(mustRunTests);
        this.failure = failure;
    }

    public static DiscoveryResultsMessage create(List<TestPlan> testPlans, Set<MustRunTest> mustRunTests) {
        return new DiscoveryResultsMessage(testPlans, mustRunTests, null);
    }

    /**
     * A failed discovery reports zero tests, so `hasTests` is false for it.
     */
    public static DiscoveryResultsMessage failed(FailureInfo failure) {
        return new DiscoveryResultsMessage(Collections.emptyList(), Collections.emptySet(), failure);
    }

    @Override
    public List<TestPlan> getTestPlans() {
        return testPlans;
    }

    @Override
    public Set<MustRunTest> getMustRunTests() {
        return mustRunTests;
    }

    @Nullable
    @Override
    public FailureInfo getFailure() {
        return failure;
    }
}
