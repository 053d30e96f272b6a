package com.torronix.enterprise.testdistribution.common.client.filetransfer;

import com.torronix.scan.plugin.internal.dep.org.apache.http.impl.client.CloseableHttpClient;

import java.time.Clock;
import java.util.concurrent.CompletableFuture;

/**
 * Sends files to a server.
 */
public interface FileTransferClient extends AutoCloseable {

    /**
     * A client that sends with HTTP PUT and retries the failures the retry configuration names.
     */
    static FileTransferClient create(CloseableHttpClient httpClient, Clock clock, RetryConfig retryConfig) {
        // The retrying client wraps the HTTP client, so every attempt is a fresh HTTP request.
        return new RetryingFileTransferClient(new HttpFileTransferClient(httpClient, clock), retryConfig);
    }

    CompletableFuture<Void> upload(TransferRequest transferRequest, TransferListener listener);

    @Override
    void close();
}
