package com.torronix.scan.agent.transport.protocol.publish;

import javax.annotation.Nullable;

/**
 * The server's acceptance of a token request: the scan's id and URL, and where and with which
 * token to upload its payload; the message, when present, is for the user.
 */
public final class TokenAcknowledgement {

    public final String buildScanId;
    public final String buildScanUrl;
    public final String uploadUrl;
    public final String uploadToken;
    @Nullable
    public final String message;

    /**
     * All but message come from required fields, so the parser never passes those as null.
     */
    public TokenAcknowledgement(String buildScanId, String buildScanUrl, String uploadUrl, String uploadToken, @Nullable String message) {
        this.buildScanId = buildScanId;
        this.buildScanUrl = buildScanUrl;
        this.uploadUrl = uploadUrl;
        this.uploadToken = uploadToken;
        this.message = message;
    }
}
