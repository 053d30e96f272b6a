package com.torronix.enterprise.testdistribution.launcher.protocol.message;

import java.io.Serializable;

import javax.annotation.Nullable;

/**
 * The outcome of a test or container, with the failure of a failed one.
 */
public final class TestResult implements Serializable {

    private final Status status;
    @Nullable
    private final TestFailure failure;

    private TestResult(Status status, @Nullable TestFailure failure) {
        this.status = status;
        this.failure = failure;
    }

    public static TestResult create(Status status) {
        return new TestResult(status, null);
    }

    public static TestResult create(Status status, @Nullable TestFailure failure) {
        return new TestResult(status, failure);
    }

    public Status getStatus() {
        return status;
    }

    @Nullable
    public TestFailure getFailure() {
        return failure;
    }

    /**
     * How a test or container ended.
     */
    public enum Status {
        /**
         * The first three match JUnit's TestExecutionResult.Status by name, which the runner's
         * valueOf mapping needs; SKIPPED comes from executionSkipped.
         */
        SUCCESSFUL, ABORTED, FAILED, SKIPPED
    }
}
