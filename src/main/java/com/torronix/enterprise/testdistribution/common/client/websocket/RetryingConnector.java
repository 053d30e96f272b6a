/*
 * Wraps another connector so that one connect call keeps retrying failed attempts through a
 * Failsafe retry policy until one succeeds, the policy gives up, or the delegate reports itself
 * closed. Each attempt goes to the delegate. A handshake rejected with an HTTP status comes back
 * as a Result rather than an exception, and shouldRetry decides from that status whether to try
 * again. Failed attempts are reported to the listener. The first success sets a flag that stays
 * set for the life of this instance and makes later 404 responses retryable.
 */
package com.torronix.enterprise.testdistribution.common.client.websocket;

import com.torronix.enterprise.java.concurrent.Cancellations;
import com.torronix.enterprise.java.functional.Outcome;
import com.torronix.enterprise.testdistribution.common.client.ConnectionRetryPolicies;
import com.torronix.scan.plugin.internal.dep.dev.failsafe.Failsafe;
import com.torronix.scan.plugin.internal.dep.dev.failsafe.RetryPolicy;
import com.torronix.scan.plugin.internal.dep.dev.failsafe.RetryPolicyBuilder;
import com.torronix.scan.plugin.internal.dep.io.netty.handler.codec.http.HttpResponseStatus;
import com.torronix.scan.plugin.internal.dep.io.netty.handler.codec.http.websocketx.CorruptedWebSocketFrameException;
import com.torronix.scan.plugin.internal.dep.io.netty.handler.proxy.HttpProxyHandler;

import java.net.URI;
import java.time.Duration;
import java.time.temporal.ChronoUnit;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Retries any connection attempt failure that is not a permanent client error.
 */
public class RetryingConnector implements Connector<RetryingListener> {

    /**
     * Caps the total time the retry loop may run, counting all attempts and delays.
     */
    private static final Duration MAX_DURATION = Duration.ofHours(1);

    private final Connector<ConnectListener> delegate;
    /**
     * Set once any connect through this instance succeeds and never reset; isRetryableNotFound
     * reads it.
     */
    private final AtomicBoolean connected = new AtomicBoolean();

    public RetryingConnector(Connector<ConnectListener> delegate) {
        this.delegate = delegate;
    }

    @Override
    public CompletableFuture<Result> connect(RetryingListener retryingListener) {
        // A new policy is built on each call. Backoff starts at 10 ms and grows by a factor of 1.5
        // (10, 15, 22.5 ms and so on) up to 10 s, each delay varied by up to 10 percent. The -1
        // removes the limit on retry count, so the loop ends only through the one-hour cap, the
        // proxy abort, the closed check or a result that is not retried.
        RetryPolicyBuilder<Result> builder = ConnectionRetryPolicies.<Result>builder()
            .handle(
                CorruptedWebSocketFrameException.class,
                TimeoutException.class
            )
            .handleResultIf(this::shouldRetry)
            .abortOn(HttpProxyHandler.HttpProxyConnectException.class)
            .abortIf(result -> isClosed())
            .withBackoff(10, Duration.ofSeconds(10).toMillis(), ChronoUnit.MILLIS, 1.5)
            .withJitter(0.1)
            .withMaxDuration(MAX_DURATION)
            .withMaxRetries(-1)
            .onFailedAttempt(event -> {
                // An attempt that threw has no result, so its exception is reported; an attempt
                // that returned a failed Result reports its handshake failure instead.
                retryingListener.onAttemptFailed(
                    event.getAttemptCount(),
                    event.getLastResult() == null
                        ? Outcome.failure(event.getLastException())
                        : Outcome.success(event.getLastResult().getFailure()));
            })
            .onSuccess(event -> {
                this.connected.set(true);
            });

        return connectWithRetry(retryingListener, builder.build())
            .exceptionally(error -> {
                // Reached once retrying stops without success; the target URI is added and the
                // unwrapped cause is kept.
                throw new ConnectionException("Unable to connect to " + delegate.getUri(), Cancellations.unwrap(error));
            });
    }

    @Override
    public boolean isClosed() {
        return delegate.isClosed();
    }

    @Override
    public URI getUri() {
        return delegate.getUri();
    }

    private boolean shouldRetry(Result result) {
        if (result.getStatus() == Result.Status.FAILURE) {
            int statusCode = result.getFailure().statusCode();
            return shouldRetryStatus(statusCode);
        }
        return false;
    }

    /**
     * Example: 500 or 503 is retried, 403 is not, and 404 is retried only after an earlier connect
     * succeeded.
     */
    private boolean shouldRetryStatus(int statusCode) {
        return !isClientError(statusCode)
            || isRetryableNotFound(statusCode);
    }

    private static boolean isClientError(int statusCode) {
        return 400 <= statusCode && statusCode <= 499;
    }

    private boolean isRetryableNotFound(int statusCode) {
        return statusCode == HttpResponseStatus.NOT_FOUND.code() && connected.get();
    }

    private CompletableFuture<Result> connectWithRetry(RetryingListener retryingListener, RetryPolicy<Result> policy) {
        return Failsafe.with(policy).getStageAsync(() -> delegate.connect(retryingListener));
    }
}
