/*
 * The only shown implementation of `MustRunTest`, made by `MustRunTest.of`, which wraps one
 * `TestId`. Equality and hash come from that id alone.
 */
package com.torronix.enterprise.testdistribution.launcher.protocol.message;

/**
 * A discovered test that met the must-run criteria.
 */
final class DiscoveredMustRunTest implements MustRunTest {

    /**
     * A fixed serial version keeps the stream identifier stable instead of letting it be computed
     * from the class shape.
     */
    private static final long serialVersionUID = 1L;

    private final TestId testId;

    DiscoveredMustRunTest(TestId testId) {
        this.testId = testId;
    }

    @Override
    public TestId getTestId() {
        return testId;
    }

    @Override
    public boolean equals(Object o) {
        // Because equality uses only the test id, a set of must-run tests holds each id once.
        return o instanceof DiscoveredMustRunTest && ((DiscoveredMustRunTest) o).testId.equals(testId);
    }

    @Override
    public int hashCode() {
        return testId.hashCode();
    }

    @Override
    public String toString() {
        return "MustRunTest{" + testId + "}";
    }
}
