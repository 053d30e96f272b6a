package com.torronix.enterprise.testdistribution.common.client.filetransfer;

import java.net.URI;
import java.nio.file.Path;
import java.util.Map;
import java.util.UUID;

/**
 * A file to send to a URI, with the headers of the request; the request id tells its attempts apart
 * in the server's logs.
 */
public final class TransferRequest {

    private final Path path;
    private final URI uri;
    private final Map<String, String> headers;
    /**
     * A new random id is made per instance, so every use of one request carries the same id.
     */
    private final String requestId = UUID.randomUUID().toString();

    private TransferRequest(Path path, URI uri, Map<String, String> headers) {
        this.path = path;
        this.uri = uri;
        // The headers map is kept as given, not copied.
        this.headers = headers;
    }

    public static TransferRequest create(Path path, URI uri, Map<String, String> headers) {
        return new TransferRequest(path, uri, headers);
    }

    public Path path() {
        return path;
    }

    public URI uri() {
        return uri;
    }

    public Map<String, String> headers() {
        return headers;
    }

    public String requestId() {
        return requestId;
    }
}
