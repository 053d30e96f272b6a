package com.torronix.enterprise.testdistribution.launcher.protocol.message;

/**
 * A session could not run the tests of a partition; the failure is recoverable when the test JVM
 * survived it.
 */
public final class TestFailureMessage implements LauncherMessage {

    private final FailureInfo failure;
    /**
     * True when the test JVM survived the failure and the session can go on; the runner sets it
     * for every exception it catches while executing.
     */
    private final boolean recoverableFailure;

    private TestFailureMessage(FailureInfo failure, boolean recoverableFailure) {
        this.failure = failure;
        this.recoverableFailure = recoverableFailure;
    }

    public static TestFailureMessage create(FailureInfo failure, boolean recoverableFailure) {
        return new TestFailureMessage(failure, recoverableFailure);
    }

    public FailureInfo getFailure() {
        return failure;
    }

    public boolean isRecoverableFailure() {
        return recoverableFailure;
    }
}
