/*
 * Exercises how a file upload reacts when the server rejects its content digest, with a JDK
 * HttpServer on loopback standing in for the broker. The handler records each request's path,
 * Authorization header and Content-Digest header. It answers 400 with an actual-digest header
 * while mismatches is above zero, and 201 otherwise. With one mismatch the upload should send the
 * same request twice and succeed. With endless mismatches its future should fail with
 * FileUploadContentDigestMismatchException.
 */
package com.torronix.enterprise.testacceleration.client.executor.remote;

import com.sun.net.httpserver.HttpServer;
import com.torronix.enterprise.testdistribution.common.channel.ContentHash;
import com.torronix.enterprise.testdistribution.common.client.filetransfer.TransferFinished;
import com.torronix.enterprise.testdistribution.common.client.filetransfer.TransferListener;
import com.torronix.enterprise.testdistribution.common.client.filetransfer.TransferProgress;
import com.torronix.enterprise.testdistribution.common.client.filetransfer.TransferStarted;
import com.torronix.enterprise.testdistribution.common.client.http.HttpClientFactory;
import com.torronix.enterprise.testdistribution.common.client.http.UserAgent;
import com.torronix.scan.plugin.internal.dep.org.apache.http.impl.client.CloseableHttpClient;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Clock;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

class FileUploaderTest {

    /**
     * Response header through which the fake server reports a digest that differs from the one the
     * client sent.
     */
    private static final String ACTUAL_DIGEST = "X-Gradle-Enterprise-Actual-Content-Digest";

    @TempDir
    Path dir;

    private HttpServer server;
    /**
     * Synchronized because the handler adds entries from server threads while the test reads them
     * from its own thread.
     */
    private final List<String> digests = Collections.synchronizedList(new ArrayList<>());
    /**
     * Compared and then decremented on each request: set to 1, the first request sees 1 and is
     * rejected, and the second sees 0 and succeeds.
     */
    private volatile int mismatches;

    @BeforeEach
    void startServer() throws Exception {
        // Port 0 lets the system pick a free port; the upload URI reads it back through
        // getAddress.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/distribution-broker/files/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // Reads the whole request body before answering, so the response follows the complete
            // upload.
            exchange.getRequestBody().transferTo(body);
            digests.add(exchange.getRequestURI().getPath() + " " + exchange.getRequestHeaders().getFirst("Authorization") + " " + exchange.getRequestHeaders().getFirst("Content-Digest"));
            if (mismatches-- > 0) {
                exchange.getResponseHeaders().add(ACTUAL_DIGEST, "sha-256=:other:");
                // A length of -1 sends no response body.
                exchange.sendResponseHeaders(400, -1);
            } else {
                exchange.sendResponseHeaders(201, -1);
            }
            exchange.close();
        });
        server.start();
    }

    @AfterEach
    void stopServer() {
        server.stop(0);
    }

    @Test
    void aDigestMismatchOfAnUnchangedFileIsUploadedAgain() throws Exception {
        mismatches = 1;

        upload().get(30, TimeUnit.SECONDS);

        // Both requests go to the files path built from the hash algorithm and value, carry the
        // token as a bearer token, and carry the same Content-Digest, since the file did not
        // change between them.
        String expected = "/distribution-broker/files/SHA-256/abc Bearer token sha-256=:LPJNul+wow4m6DsqxbninhsWHlwfp0JecwQzYpOLmCQ=:";
        assertEquals(List.of(expected, expected), digests);
    }

    @Test
    void aDigestMismatchThatPersistsFailsTheUpload() {
        mismatches = Integer.MAX_VALUE;

        ExecutionException failure = assertThrows(ExecutionException.class, () -> upload().get(30, TimeUnit.SECONDS));

        assertInstanceOf(FileUploadContentDigestMismatchException.class, failure.getCause());
    }

    private java.util.concurrent.CompletableFuture<Void> upload() throws Exception {
        Path file = Files.writeString(dir.resolve("file.txt"), "hello");
        CloseableHttpClient client = HttpClientFactory.createClient(false, List.of(), UserAgent.create("test", "1"), HttpClientFactory.defaultRequestConfig, builder -> { });
        // Only the connect URI is given; the recorded paths show the uploader deriving the files
        // path from it.
        FileUploader uploader = new FileUploader(client, URI.create("http://localhost:" + server.getAddress().getPort() + "/distribution-broker/connect"), Clock.systemUTC());
        return uploader.upload(file, ContentHash.of("SHA-256", "abc"), "token", new TransferListener() {
            @Override
            public void onStarted(TransferStarted event) {
            }

            @Override
            public void onProgress(TransferProgress event) {
            }

            @Override
            public void onFinished(TransferFinished event) {
            }
        });
    }
}
