package com.torronix.enterprise.testdistribution.common.client.filetransfer;

import java.time.Duration;
import java.util.function.Predicate;

/**
 * How often and how soon a failed transfer is tried again, and which failures besides connection
 * failures and server errors are.
 */
public final class RetryConfig {

    /**
     * Five attempts one second apart; beyond the failures retried anyway, no failure passes this
     * predicate.
     */
    public static final RetryConfig DEFAULT = new RetryConfig(5, Duration.ofSeconds(1), e -> false);

    private final int maxAttempts;
    private final Duration delay;
    private final Predicate<FileTransferException> retryPredicate;

    private RetryConfig(int maxAttempts, Duration delay, Predicate<FileTransferException> retryPredicate) {
        this.maxAttempts = maxAttempts;
        this.delay = delay;
        this.retryPredicate = retryPredicate;
    }

    /**
     * Also retries the failures that the check accepts.
     */
    public RetryConfig withFailureCheck(Predicate<FileTransferException> check) {
        // Returns a new config; checks add up through or, and this config stays unchanged.
        return new RetryConfig(maxAttempts, delay, retryPredicate.or(check));
    }

    public int maxAttempts() {
        return maxAttempts;
    }

    public Duration delay() {
        return delay;
    }

    public Predicate<FileTransferException> retryPredicate() {
        return retryPredicate;
    }
}
