package com.torronix.enterprise.testdistribution.launcher.protocol.message;

/**
 * A forked JVM could not run the tests of a partition.
 */
public final class TestFailureMessage implements LauncherMessage {

    private final FailureInfo failure;

    private TestFailureMessage(FailureInfo failure) {
        this.failure = failure;
    }

    public static TestFailureMessage create(FailureInfo failure) {
        return new TestFailureMessage(failure);
    }

    public FailureInfo getFailure() {
        return failure;
    }
}
