/*
 * Uploads a build scan payload by POST to the upload address, sending Base64 headers for the
 * SHA-512 checksum and the upload token. A server answer marked as a retryable error is retried,
 * up to two more times. Network-level retries are a separate matter, left to the client
 * configuration, whose retry listener logs each one.
 */
package com.torronix.scan.plugin.internal.publish;

import com.torronix.scan.agent.http.ConnectionSpec;
import com.torronix.scan.agent.transport.http.HttpExecutor;
import com.torronix.scan.agent.http.UploadAddress;
import com.torronix.scan.agent.http.config.ClientConfig;
import com.torronix.scan.agent.transport.http.request.HttpRequest;
import com.torronix.scan.agent.transport.http.request.Payload;
import com.torronix.scan.agent.transport.http.request.RequestBody;
import com.torronix.scan.agent.transport.http.response.HttpResult;
import com.torronix.scan.agent.transport.protocol.publish.UploadResponse;
import com.torronix.scan.plugin.internal.logging.LoggingController;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;
import java.util.Optional;

public final class BuildScanUploader implements ScanUploader {

    /**
     * Header values are encoded without padding; a 64-byte SHA-512 checksum becomes 86 characters
     * instead of 88.
     */
    private static final Base64.Encoder base64Encoder = Base64.getEncoder().withoutPadding();

    private final LoggingController logger;

    public BuildScanUploader(LoggingController logger) {
        this.logger = logger;
    }

    @Override
    public HttpResult<UploadResponse> upload(ConnectionSpec connectionSpec, UploadAddress uploadUrl, String uploadToken, byte[] sha512Checksum, Payload payload) {
        // Two retries means at most three attempts for retryable server errors.
        return publishWithRetries(connectionSpec, uploadUrl, uploadToken, sha512Checksum, payload, 2);
    }

    private HttpResult<UploadResponse> publishWithRetries(ConnectionSpec connectionSpec, UploadAddress uploadUrl, String uploadToken, byte[] sha512Checksum, Payload payload, int retriesRemaining) {
        HttpResult<UploadResponse> result = new HttpExecutor().execute(new HttpRequest<>(
                ClientConfig.build(connectionSpec.networkSettings, builder -> {
                    builder.setReadTimeout(Duration.ofSeconds(30))
                        .addHeader("X-Payload-Sha512", base64Encoder.encodeToString(sha512Checksum))
                        .addHeader("X-Upload-Token", base64Encoder.encodeToString(uploadToken.getBytes(StandardCharsets.UTF_8)))
                        .setRetryListener((e, i) -> {
                            String s = (i == 1) ? "retry" : "retries";
                            logger.info(String.format("Publishing build scan failed due to network error '%s' (%s %s remaining)...", e, i, s));
                        });
                }), uploadUrl, HttpRequest.Method.POST, Optional.of(
                new RequestBody("application/vnd.gradle.scan", payload)
        ), UploadResponse::parse));

        // Transport failures are returned as they are; only a completed response that reports a
        // retryable error is tried again.
        if (retriesRemaining > 0 && isRetryable(result)) {
            logRetry(result.value().error().message, retriesRemaining);
            // Trace starting from 2: the first retry logs "2 retries remaining" and recurses with
            // 1, the next logs "1 retry remaining" and recurses with 0, and that call returns
            // whatever it gets.
            return publishWithRetries(connectionSpec, uploadUrl, uploadToken, sha512Checksum, payload, --retriesRemaining);
        }

        return result;
    }

    private void logRetry(String message, int retriesRemaining) {
        String s = retriesRemaining == 1 ? "retry" : "retries";
        logger.info(String.format("Publishing build scan failed due to '%s' (%s %s remaining)...", message, retriesRemaining, s));
    }

    private static boolean isRetryable(HttpResult<UploadResponse> response) {
        // isFailure is checked first so that value() is only read from a completed response.
        return !response.isFailure() && response.value().isError() && response.value().error().retryable;
    }
}
