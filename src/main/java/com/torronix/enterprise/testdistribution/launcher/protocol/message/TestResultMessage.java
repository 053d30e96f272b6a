package com.torronix.enterprise.testdistribution.launcher.protocol.message;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A session finished the tests of a partition: whether they passed, how many rounds ran failed
 * tests again, and of the last round the failed tests that the retry settings let run again, with
 * the selectors that run them again (a test, or its whole class).
 */
public final class TestResultMessage implements LauncherMessage {

    private final boolean passed;
    /**
     * The runner always sends 0, since it runs the tests once.
     */
    private final int retries;
    private final LinkedHashSet<TestId> failedRetryableTests;
    private final ArrayList<TestId> retrySelectors;

    private TestResultMessage(boolean passed, int retries, Collection<TestId> failedRetryableTests, Collection<TestId> retrySelectors) {
        this.passed = passed;
        this.retries = retries;
        // Duplicate test ids are dropped, keeping first order; selectors keep order and
        // duplicates. The getters return these collections, not copies.
        this.failedRetryableTests = new LinkedHashSet<>(failedRetryableTests);
        this.retrySelectors = new ArrayList<>(retrySelectors);
    }

    public static TestResultMessage create(boolean passed, int retries, Collection<TestId> failedRetryableTests, Collection<TestId> retrySelectors) {
        return new TestResultMessage(passed, retries, failedRetryableTests, retrySelectors);
    }

    public boolean isPassed() {
        return passed;
    }

    public int getRetries() {
        return retries;
    }

    public Set<TestId> getFailedRetryableTests() {
        return failedRetryableTests;
    }

    public List<TestId> getRetrySelectors() {
        return retrySelectors;
    }
}
