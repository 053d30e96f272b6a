package com.torronix.enterprise.testdistribution.launcher.protocol.message;

import java.util.Set;

import javax.annotation.Nullable;

/**
 * The answer to a discovery: the test plans and must-run tests, or the failure.
 */
public interface DiscoveryResponse extends TestDiscoveryResult {

    Set<MustRunTest> getMustRunTests();

    @Nullable
    FailureInfo getFailure();

    default boolean hasTests() {
        // Counts test ids over all plans; a response without plans has no tests.
        return totalTestCount() > 0;
    }
}
