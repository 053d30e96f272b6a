package com.torronix.enterprise.testdistribution.launcher.protocol.message;

/**
 * A forked JVM finished the tests of a partition.
 */
public final class TestResultMessage implements LauncherMessage {

    private final boolean passed;

    private TestResultMessage(boolean passed) {
        this.passed = passed;
    }

    public static TestResultMessage create(boolean passed) {
        return new TestResultMessage(passed);
    }

    public boolean isPassed() {
        return passed;
    }
}
