/*
 * Carries the server's refusal of an upgrade request: the status, an optional content type and the
 * raw body, plus the URI, which only the message text uses.
 */
package com.torronix.enterprise.testdistribution.common.client.websocket;

import java.net.URI;
import java.nio.charset.StandardCharsets;

import javax.annotation.Nullable;

/**
 * The server refused the upgrade request: its status, and the content it answered with.
 */
public final class HandshakeFailure {

    private final URI uri;
    private final int statusCode;
    @Nullable
    private final String contentType;
    private final byte[] content;

    public HandshakeFailure(URI uri, int statusCode, @Nullable String contentType, byte[] content) {
        this.uri = uri;
        this.statusCode = statusCode;
        this.contentType = contentType;
        this.content = content;
    }

    public int statusCode() {
        return statusCode;
    }

    @Nullable
    public String contentType() {
        return contentType;
    }

    public byte[] content() {
        return content;
    }

    @Override
    public String toString() {
        // The body is decoded as UTF-8 whatever the content type says; status 403 with body
        // "denied" ends in "status 403: denied".
        return "Server at " + uri + " answered with status " + statusCode + ": " + new String(content, StandardCharsets.UTF_8);
    }
}
