package com.torronix.scan.agent.http.config;

/**
 * Told before a failed request is tried again.
 */
@FunctionalInterface
public interface RetryListener {

    /**
     * Does nothing, for callers that need no notice of retries.
     */
    RetryListener NO_OP = (failure, retriesRemaining) -> {
    };

    void onRetry(Exception failure, int retriesRemaining);
}
