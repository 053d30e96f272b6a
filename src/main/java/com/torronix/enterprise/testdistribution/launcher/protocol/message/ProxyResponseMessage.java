/*
 * Reports that a test or container started, with the time, the test's id, its info and the thread
 * that runs it. Instances come only from `create`, and every field is fixed at construction.
 */
package com.torronix.enterprise.testdistribution.launcher.protocol.message;

import java.time.Instant;

/**
 * A test or container started.
 */
public final class ProxyResponseMessage implements LauncherMessage {

    private final Instant instant;
    private final TestId testId;
    private final TestInfo testInfo;
    /**
     * Identifies the thread in the forked JVM that started the test, which lets tests running in
     * parallel be told apart.
     */
    private final long threadId;

    private ProxyResponseMessage(Instant instant, TestId testId, TestInfo testInfo, long threadId) {
        this.instant = instant;
        this.testId = testId;
        this.testInfo = testInfo;
        this.threadId = threadId;
    }

    public static ProxyResponseMessage create(Instant instant, TestId testId, TestInfo testInfo, long threadId) {
        return new ProxyResponseMessage(instant, testId, testInfo, threadId);
    }

    public Instant getInstant() {
        return instant;
    }

    public TestId getTestId() {
        return testId;
    }

    public TestInfo getTestInfo() {
        return testInfo;
    }

    public long getThreadId() {
        return threadId;
    }
}
