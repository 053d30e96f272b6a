/*
 * Uploads files with HTTP PUT on a fixed thread pool and reports each upload through a
 * CompletableFuture and a TransferListener. upload builds the request with the caller's headers
 * and an X-Request-Id, then execute runs it on the pool. A 2xx status completes the future
 * normally, and any other status or any exception fails it with a FileTransferException.
 * Cancelling the returned future aborts the HTTP request. The file is read from disk each time the
 * body is written, and progress events carry the running byte count and the file size.
 */
package com.torronix.enterprise.testdistribution.common.client.filetransfer;

import com.torronix.enterprise.java.concurrent.Cancellations;
import com.torronix.enterprise.java.concurrent.ThreadPools;
import com.torronix.enterprise.java.tuple.Pair;
import com.torronix.enterprise.testdistribution.common.client.http.HttpClientFactory;
import com.torronix.scan.plugin.internal.dep.org.apache.commons.io.IOUtils;
import com.torronix.scan.plugin.internal.dep.org.apache.commons.io.input.CountingInputStream;
import com.torronix.scan.plugin.internal.dep.org.apache.commons.io.output.CountingOutputStream;
import com.torronix.scan.plugin.internal.dep.org.apache.commons.lang3.StringUtils;
import com.torronix.scan.plugin.internal.dep.org.apache.http.Header;
import com.torronix.scan.plugin.internal.dep.org.apache.http.HeaderIterator;
import com.torronix.scan.plugin.internal.dep.org.apache.http.HttpEntity;
import com.torronix.scan.plugin.internal.dep.org.apache.http.HttpResponse;
import com.torronix.scan.plugin.internal.dep.org.apache.http.StatusLine;
import com.torronix.scan.plugin.internal.dep.org.apache.http.client.methods.CloseableHttpResponse;
import com.torronix.scan.plugin.internal.dep.org.apache.http.client.methods.HttpUriRequest;
import com.torronix.scan.plugin.internal.dep.org.apache.http.client.methods.RequestBuilder;
import com.torronix.scan.plugin.internal.dep.org.apache.http.config.ConnectionConfig;
import com.torronix.scan.plugin.internal.dep.org.apache.http.entity.AbstractHttpEntity;
import com.torronix.scan.plugin.internal.dep.org.apache.http.entity.ContentType;
import com.torronix.scan.plugin.internal.dep.org.apache.http.impl.client.CloseableHttpClient;
import com.torronix.scan.plugin.internal.dep.org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.text.MessageFormat;
import java.time.Clock;
import java.time.Instant;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpFileTransferClient implements FileTransferClient {

    /**
     * Default connection buffer size from HttpClient's ConnectionConfig, reused as the copy buffer
     * when the upload body is written.
     */
    final static int bufferSize = ConnectionConfig.custom().build().getBufferSize();

    private static final Logger logger = LoggerFactory.getLogger(HttpFileTransferClient.class);

    /**
     * Shared across instances, so the thread names of each client carry a distinct number.
     */
    private final static AtomicInteger clientCounter = new AtomicInteger();

    private final CloseableHttpClient httpClient;
    private final Clock clock;
    private final ExecutorService executor;

    public HttpFileTransferClient(CloseableHttpClient httpClient, Clock clock) {
        this.httpClient = httpClient;
        this.clock = clock;
        // Sized by the same maxParallelConnections() value that HttpClientFactory uses as its
        // per-route connection limit.
        this.executor = ThreadPools.newFixedThreadPool(HttpClientFactory.maxParallelConnections(),
                                     "http-file-transfer-client-" + clientCounter.incrementAndGet() + "-%d");
    }

    @Override
    public CompletableFuture<Void> upload(TransferRequest transferRequest, TransferListener listener) {
        // The entity constructor reads the file size at once, so a missing file throws
        // UncheckedIOException from this call instead of failing the returned future. The listener
        // gets onStarted when a worker picks up the task, and onFinished on every completion,
        // whether success, failure or cancellation. The response body is ignored.
        return execute(
            "upload",
            transferRequest,
            addRequestHeaders(RequestBuilder.put(transferRequest.uri()), transferRequest)
                .setEntity(new FileUploadEntity(transferRequest, listener, clock))
                .build(),
            () -> listener.onStarted(TransferStarted.of(clock.instant(), transferRequest)),
            __ -> null,
            e -> listener.onFinished(TransferFinished.of(clock.instant(), transferRequest))
        );
    }

    private static RequestBuilder addRequestHeaders(RequestBuilder requestBuilder, TransferRequest transferRequest) {
        transferRequest.headers().forEach(requestBuilder::addHeader);
        // addHeader appends, so an X-Request-Id already in the caller's headers would be sent
        // alongside this one.
        return requestBuilder.addHeader("X-Request-Id", transferRequest.requestId());
    }

    private interface ResponseHandler<T> {
        T handle(HttpEntity entity) throws IOException;
    }

    private <T> CompletableFuture<T> execute(
        String verb,
        TransferRequest transferRequest,
        HttpUriRequest request,
        Runnable onStart,
        ResponseHandler<T> responseHandler,
        Consumer<Throwable> onFinish
    ) {
        CompletableFuture<T> future = new CompletableFuture<>();
        // Registered before the task is submitted, so onFinish runs for every outcome, including a
        // cancellation that happens before the worker starts.
        future.whenComplete((__, error) -> onFinish.accept(error));
        executor.submit(() -> {
            onStart.run();
            StatusLine statusLine;
            HttpResponseHeaders httpResponseHeaders;
            T result;

            // Closing the response releases the connection. The status and headers are captured
            // first so they can be used after the try block.
            try (CloseableHttpResponse response = httpClient.execute(request)) {
                statusLine = response.getStatusLine();
                httpResponseHeaders = new HttpResponseHeaders(response);
                logResponseHeaders(response);
                HttpEntity entity = response.getEntity();
                try {
                    result = responseHandler.handle(entity);
                } finally {
                    // Consumes the rest of the body even if the handler throws, so the connection
                    // can be reused. Errors here are swallowed.
                    EntityUtils.consumeQuietly(entity);
                }
            } catch (Exception e) {
                Exception finalException = e;
                // A request aborted by cancellation fails inside execute with an I/O error.
                // Reporting it as a CancellationException, with the original error suppressed,
                // keeps the outcome recognizable as a cancellation.
                if (request.isAborted()) {
                    finalException = new CancellationException("Request was aborted");
                    finalException.addSuppressed(e);
                }
                completeWithFailure(verb, transferRequest, future, finalException);
                return;
            }
            // Runs only after the response is closed. If the future was already cancelled,
            // complete and completeExceptionally have no effect.
            completeResponse(verb, transferRequest, future, result, statusLine, httpResponseHeaders);
        });
        // When the returned future is cancelled, this aborts the in-flight request so the worker
        // does not keep waiting on the server.
        future.whenComplete((__, ex) -> {
            if (Cancellations.isCancellation(ex)) {
                request.abort();
            }
        });
        return future;
    }

    private static <T> void completeResponse(String verb, TransferRequest request, CompletableFuture<T> future, T result, StatusLine statusLine, FileTransferException.ResponseHeaders responseHeaders) {
        if (isSuccessStatus(statusLine.getStatusCode())) {
            future.complete(result);
        } else {
            // For a 503 with reason Service Unavailable this yields [503 Service Unavailable].
            String statusCodeMessage = MessageFormat.format("[{0} {1}]", statusLine.getStatusCode(), statusLine.getReasonPhrase());
            logger.info("File transfer failed with status code {} and response headers {}", statusCodeMessage, formatHeaders(responseHeaders));
            future.completeExceptionally(new FileTransferException(
                "Failed to " + verb + " file (rid=" + request.requestId() + ") " + request.path() + " with status code " + statusCodeMessage,
                statusLine.getStatusCode(),
                responseHeaders,
                request));
        }
    }

    private static <T> void completeWithFailure(String verb, TransferRequest transferRequest, CompletableFuture<T> future, Exception e) {
        future.completeExceptionally(
            new FileTransferException("Failed to " + verb + " file (rid=" + transferRequest.requestId() + ") " + transferRequest.path(), e, transferRequest));
    }

    private static boolean isSuccessStatus(int statusCode) {
        // Only 2xx counts as success, so a 304, for example, is reported as a failure.
        return 200 <= statusCode && statusCode <= 299;
    }

    private static String formatHeaders(FileTransferException.ResponseHeaders responseHeaders) {
        // Renders output such as {Server: cloudflare, Content-Length: 0}. A null header value
        // prints as an empty string.
        return responseHeaders.headerPairs()
            .map(pair -> pair.first() + ": " + StringUtils.defaultString(pair.second()))
            .collect(Collectors.joining(", ", "{", "}"));
    }


    private static void logResponseHeaders(CloseableHttpResponse response) {
        // Checked first, so the headers are iterated only when trace logging is on.
        if (logger.isTraceEnabled()) {
            HeaderIterator headers = response.headerIterator();
            while (headers.hasNext()) {
                Header header = headers.nextHeader();
                logger.trace("Got response header {}={}", header.getName(), header.getValue());
            }
        }
    }

    @Override
    public void close() {
        // Interrupts running uploads and drops queued ones, then waits up to 30 seconds. On
        // timeout it throws. If the caller is interrupted while waiting, it restores the interrupt
        // flag and returns.
        this.executor.shutdownNow();
        try {
            boolean terminated = this.executor.awaitTermination(30, TimeUnit.SECONDS);
            if (!terminated) {
                throw new IllegalStateException("Failed to terminate executor service within 30 seconds");
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Adapts an HttpClient response to the headers view kept in FileTransferException. It holds
     * the response object and reads the headers from it on each call.
     */
    private static class HttpResponseHeaders implements FileTransferException.ResponseHeaders {
        private final HttpResponse response;

        HttpResponseHeaders(HttpResponse response) {
            this.response = response;
        }

        @Override
        public String header(String name) {
            // With repeated headers, only the first value is returned.
            Header header = response.getFirstHeader(name);
            return header == null ? null : header.getValue();
        }

        @Override
        public Stream<Pair<String, String>> headerPairs() {
            return Stream.of(response.getAllHeaders()).map(h -> Pair.of(h.getName(), h.getValue()));
        }
    }

    /**
     * PUT body that streams the file from its path, with a fixed length measured when the entity
     * is built.
     */
    private static class FileUploadEntity extends AbstractHttpEntity {

        private final TransferRequest request;
        private final TransferListener listener;
        private final Clock clock;
        private final long size;

        FileUploadEntity(TransferRequest request, TransferListener listener, Clock clock) {
            this.request = request;
            this.listener = listener;
            this.clock = clock;
            try {
                this.size = Files.size(request.path());
            } catch (IOException e) {
                throw new UncheckedIOException("Failed to determine size of upload file: " + request.path(), e);
            }
            setContentType(ContentType.APPLICATION_OCTET_STREAM.toString());
        }

        @Override
        public long getContentLength() {
            return size;
        }

        @Override
        public InputStream getContent() throws IOException {
            return new CountingInputStream(openRequestStream()) {
                @Override
                protected void afterRead(int n) throws IOException {
                    // Called first so that getByteCount() already includes the bytes of this read
                    // when progress is reported.
                    super.afterRead(n);
                    listener.onProgress(TransferProgress.of(
                        clock.instant(),
                        request,
                        getByteCount(),
                        size));
                }
            };
        }

        @Override
        public void writeTo(OutputStream outStream) throws IOException {
            ProgressOutputStream o = new ProgressOutputStream(outStream, request, size, clock) {
                @Override
                void onProgress(Instant timestamp, TransferRequest request, long bytesTransferred, long totalBytes) {
                    listener.onProgress(TransferProgress.of(timestamp, request, bytesTransferred, totalBytes));
                }
            };
            try (InputStream stream = openRequestStream()) {
                // Copies in chunks of bufferSize. Each write to the wrapped stream emits a
                // progress event with the running total, so after two full chunks the total is 2 ×
                // bufferSize. Only the file stream is closed here; the output stream is left to
                // its caller.
                IOUtils.copy(stream, o, bufferSize);
            }
        }

        private InputStream openRequestStream() throws IOException {
            return Files.newInputStream(request.path());
        }

        @Override
        public boolean isStreaming() {
            // Not streaming, because the content comes from a file that can be read again.
            return false;
        }

        @Override
        public boolean isRepeatable() {
            // Every getContent or writeTo call reopens the file, so HttpClient may send the body
            // more than once.
            return true;
        }
    }

    /**
     * Counts the bytes passed to the wrapped stream and hands the running total and the expected
     * size to onProgress after each write.
     */
    private static abstract class ProgressOutputStream extends CountingOutputStream {

        private final TransferRequest request;
        private final long totalBytes;
        private final Clock clock;

        ProgressOutputStream(OutputStream out, TransferRequest request, long totalBytes, Clock clock) {
            super(out);
            this.request = request;
            this.totalBytes = totalBytes;
            this.clock = clock;
        }

        @Override
        protected void afterWrite(int n) throws IOException {
            // getByteCount() is the total written so far. It reaches totalBytes on the last write
            // if the file kept the size measured when the entity was built.
            onProgress(clock.instant(), request, getByteCount(), totalBytes);
            super.afterWrite(n);
        }

        abstract void onProgress(Instant timestamp, TransferRequest request, long count, long total);
    }
}
