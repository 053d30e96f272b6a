/*
 * Parses an upload response: an empty body, or one without an error key, means accepted; otherwise
 * the error object becomes an UploadError, and error() throws when there is none.
 */
package com.torronix.scan.agent.transport.protocol.publish;

import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.databind.JsonNode;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import javax.annotation.Nullable;

/**
 * The server's JSON answer to an upload: empty when accepted, else an {@code error} object with a
 * message and whether it is retryable.
 */
public final class UploadResponse {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    @Nullable
    private final UploadError error;

    private UploadResponse(@Nullable UploadError error) {
        this.error = error;
    }

    public static UploadResponse parse(byte[] body) throws IOException {
        // An empty body, as HttpExecutor.read gives when none came, means accepted without
        // parsing.
        if (body.length == 0) {
            return new UploadResponse(null);
        }
        JsonNode error = MAPPER.readTree(body).get("error");
        // A missing message stays null; retryable is false when absent, since path() gives a
        // missing node whose asBoolean is false.
        return new UploadResponse(error == null ? null : new UploadError(error.hasNonNull("message") ? error.get("message").asText() : null, error.path("retryable").asBoolean()));
    }

    public boolean isError() {
        return error != null;
    }

    public UploadError error() {
        if (error == null) {
            throw new IllegalStateException("The upload was accepted");
        }
        return error;
    }
}
