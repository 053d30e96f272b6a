/*
 * Parses a token response with Jackson into an acknowledgement or a failure, never both. A failure
 * key wins whenever present; otherwise the four acknowledgement fields are required, and a missing
 * one throws IOException.
 */
package com.torronix.scan.agent.transport.protocol.publish;

import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.databind.JsonNode;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import javax.annotation.Nullable;

/**
 * The server's JSON answer to a token request: an acknowledgement, or a {@code failure} object
 * with a type and message.
 */
public final class TokenResponse {

    /**
     * One mapper serves every parse; Jackson's ObjectMapper can be shared for reading once
     * configured.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();

    @Nullable
    private final TokenAcknowledgement acknowledgement;
    @Nullable
    private final TokenFailure failure;

    private TokenResponse(@Nullable TokenAcknowledgement acknowledgement, @Nullable TokenFailure failure) {
        this.acknowledgement = acknowledgement;
        this.failure = failure;
    }

    public static TokenResponse parse(byte[] body) throws IOException {
        JsonNode json = MAPPER.readTree(body);
        JsonNode failure = json.get("failure");
        if (failure != null) {
            // path() yields a missing node for absent keys, so a failure without type or message
            // gets empty strings.
            return new TokenResponse(null, new TokenFailure(failure.path("type").asText(), failure.path("message").asText()));
        }
        return new TokenResponse(new TokenAcknowledgement(required(json, "buildScanId"), required(json, "buildScanUrl"),
            required(json, "uploadUrl"), required(json, "uploadToken"), json.hasNonNull("message") ? json.get("message").asText() : null), null);
    }

    static String required(JsonNode json, String field) throws IOException {
        // hasNonNull rejects both an absent key and JSON null; other values go through asText, so
        // a numeric id 42 becomes "42".
        if (!json.hasNonNull(field)) {
            throw new IOException("The response has no '" + field + "'");
        }
        return json.get(field).asText();
    }

    public boolean isError() {
        return failure != null;
    }

    @Nullable
    public TokenAcknowledgement acknowledgement() {
        return acknowledgement;
    }

    @Nullable
    public TokenFailure failure() {
        return failure;
    }
}
