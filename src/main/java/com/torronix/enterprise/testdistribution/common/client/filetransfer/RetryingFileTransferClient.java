/*
 * Wraps another FileTransferClient so that each upload runs under a Failsafe retry policy built
 * from a RetryConfig. The policy handles three kinds of failure: an HttpResponseException, a
 * FileTransferException that isRetryable accepts, or a failure that the config's own predicate
 * accepts. The attempt count and delay come from the config. Each retry is logged, with the status
 * and headers when the failure carries them. Closing this client closes the wrapped client.
 */
package com.torronix.enterprise.testdistribution.common.client.filetransfer;

import com.torronix.enterprise.java.util.Exceptions;
import com.torronix.enterprise.testdistribution.common.client.ConnectionRetryPolicies;
import com.torronix.scan.plugin.internal.dep.dev.failsafe.Failsafe;
import com.torronix.scan.plugin.internal.dep.dev.failsafe.FailsafeExecutor;
import com.torronix.scan.plugin.internal.dep.dev.failsafe.RetryPolicy;
import com.torronix.scan.plugin.internal.dep.dev.failsafe.event.ExecutionAttemptedEvent;
import com.torronix.scan.plugin.internal.dep.org.apache.commons.lang3.StringUtils;
import com.torronix.scan.plugin.internal.dep.org.apache.http.client.HttpResponseException;

import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RetryingFileTransferClient implements FileTransferClient {

    private static final Logger logger = LoggerFactory.getLogger(RetryingFileTransferClient.class);

    private final FailsafeExecutor<Void> voidExecutor;
    private final FailsafeExecutor<Path> pathExecutor;
    private final FileTransferClient delegate;

    RetryingFileTransferClient(FileTransferClient delegate, RetryConfig retryConfig) {
        this.delegate = delegate;
        this.voidExecutor = Failsafe.with(createRetryPolicy(retryConfig));
        this.pathExecutor = Failsafe.with(createRetryPolicy(retryConfig));
    }

    @Override
    public CompletableFuture<Void> upload(TransferRequest transferRequest, TransferListener transferListener) {
        // getStageAsync calls the delegate again for each attempt, so every retry starts a new
        // request and sends a new set of listener events. The returned future completes with the
        // outcome of the last attempt.
        return voidExecutor.getStageAsync(() -> delegate.upload(transferRequest, transferListener));
    }


    @Override
    public void close() {
        delegate.close();
    }

    private static <T> RetryPolicy<T> createRetryPolicy(RetryConfig retryConfig) {
        // A failure matching any one of the handle conditions is retried. There are at most
        // maxAttempts attempts in all, with the configured delay between them.
        return ConnectionRetryPolicies.<T>builder()
            .handle(HttpResponseException.class)
            .handleIf(RetryingFileTransferClient::isRetryable)
            .handleIf(e -> e instanceof FileTransferException && retryConfig.retryPredicate().test((FileTransferException) e))
            .onRetry(RetryingFileTransferClient::logRetry)
            .withMaxAttempts(retryConfig.maxAttempts())
            .withDelay(retryConfig.delay())
            .build();
    }

    private static <T> void logRetry(ExecutionAttemptedEvent<T> executionAttemptedEvent) {
        Throwable lastException = executionAttemptedEvent.getLastException();
        logger.warn("Retrying file transfer that failed, because: {}", lastException.getMessage());
        // Header details are logged only for a FileTransferException built from an HTTP response,
        // since only those record headers.
        if (logger.isWarnEnabled()) {
            if (lastException instanceof FileTransferException) {
                FileTransferException transferException = (FileTransferException) lastException;
                if (transferException.getResponseHeaders() != null) {
                    logger.warn("File transfer error response code was {} with headers {}", transferException.getStatusCode(), formatResponseHeaders(transferException.getResponseHeaders()));
                }
            }
        }
    }

    private static List<String> formatResponseHeaders(FileTransferException.ResponseHeaders responseHeaders) {
        return responseHeaders.headerPairs()
            .map(pair -> pair.first() + ": " + StringUtils.defaultString(pair.second()))
            .collect(Collectors.toList());
    }

    /**
     * A 503 or a failure with no status passes this check and a 404 does not. A 409 passes only
     * when its Server header is cloudflare.
     */
    private static boolean isRetryable(Throwable throwable) {
        if (throwable instanceof FileTransferException) {
            return Exceptions.checkChain(
                (FileTransferException) throwable,
                e -> !e.isClientError() || isCloudflareConflict(e)
            );
        }
        return false;
    }

    /**
     * Whether the failure is a 409 conflict answered by a server whose {@code Server} header is {@code cloudflare}.
     */
    private static boolean isCloudflareConflict(FileTransferException transferException) {
        return Exceptions.checkChain(transferException, e ->
            e.getStatusCode() != null && e.getStatusCode() == 409
                && e.getResponseHeaders() != null
                && "cloudflare".equals(e.getResponseHeaders().header("Server"))
        );
    }

}
