/*
 * Wraps a discovery results message and hands it on as the generic response, with the must-run
 * tests read straight from it. The message comes either from a forked JVM, through the
 * package-private factory that ForkedSession uses, or from plain test plans and must-run tests.
 */
package com.torronix.enterprise.testdistribution.launcher;

import com.torronix.enterprise.testdistribution.launcher.protocol.message.DiscoveryResponse;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.DiscoveryResultsMessage;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.MustRunTest;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestPlan;

import java.util.List;
import java.util.Set;

/**
 * The outcome of a discovery, from a forked JVM or from the discovery results cache.
 */
public final class DiscoveryResult {

    private final DiscoveryResultsMessage response;

    private DiscoveryResult(DiscoveryResultsMessage response) {
        this.response = response;
    }

    /**
     * Builds the wrapped message itself, so callers cannot tell this result from one a JVM sent.
     */
    public static DiscoveryResult create(List<TestPlan> testPlans, Set<MustRunTest> mustRunTests) {
        return of(DiscoveryResultsMessage.create(testPlans, mustRunTests));
    }

    static DiscoveryResult of(DiscoveryResultsMessage response) {
        return new DiscoveryResult(response);
    }

    public DiscoveryResponse getResponse() {
        return response;
    }

    /**
     * The must-run tests of the discovery.
     */
    public Set<MustRunTest> getMustRunTests() {
        // Returns whatever the wrapped message holds, with no copy made here.
        return response.getMustRunTests();
    }
}
