package com.torronix.enterprise.testacceleration.client.execution;

import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestPlan;

import java.time.Instant;
import java.util.List;
import java.util.Map;

/**
 * The test plans of a run by their restriction, checked against the executor limits.
 */
public interface TestPlanVerification {

    /**
     * Accepts a map with any List subtype as values, so callers need not widen their map type.
     */
    static TestPlanVerification of(Instant instant, Map<LocationAwareExecutionStep.Restriction, ? extends List<TestPlan>> testPlanRestrictions) {
        return ImmutableTestPlanVerification.of(instant, testPlanRestrictions);
    }

    Instant getInstant();

    Map<LocationAwareExecutionStep.Restriction, List<TestPlan>> getTestPlanRestrictions();
}
