/*
 * Reports that a test or container finished, with the time, the test's id and its result.
 * Instances come only from `create`, and `toString` shows just the id and the result's status.
 */
package com.torronix.enterprise.testdistribution.launcher.protocol.message;

import java.time.Instant;

/**
 * A test or container finished.
 */
public final class ProxyRequestMessage implements LauncherMessage {

    /**
     * The time is supplied by the creator, not read here, so it reflects when the sender saw the
     * test end.
     */
    private final Instant instant;
    private final TestId testId;
    private final TestResult testResult;

    private ProxyRequestMessage(Instant instant, TestId testId, TestResult testResult) {
        this.instant = instant;
        this.testId = testId;
        this.testResult = testResult;
    }

    public static ProxyRequestMessage create(Instant instant, TestId testId, TestResult testResult) {
        return new ProxyRequestMessage(instant, testId, testResult);
    }

    public Instant getInstant() {
        return instant;
    }

    public TestId getTestId() {
        return testId;
    }

    public TestResult getTestResult() {
        return testResult;
    }

    @Override
    public String toString() {
        // Prints only the status, not the full result, so logs stay short.
        return "ProxyRequestMessage{testId=" + testId + ", status=" + testResult.getStatus() + "}";
    }
}
