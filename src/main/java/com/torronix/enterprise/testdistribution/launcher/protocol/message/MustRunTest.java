package com.torronix.enterprise.testdistribution.launcher.protocol.message;

import java.io.Serializable;

/**
 * A test that predictive test selection must always select; discovery finds them by the must-run
 * criteria.
 */
public interface MustRunTest extends Serializable {

    /**
     * The test, a container of the discovered plans.
     */
    TestId getTestId();

    static MustRunTest of(TestId testId) {
        // Equal to any other instance with the same test id, so a set holds each test once.
        return new DiscoveredMustRunTest(testId);
    }
}
