/*
 * Holds the status, media type, charset and body of a response to the upgrade request that did not
 * switch protocols. Media type and charset may be null.
 */
package com.torronix.enterprise.testdistribution.common.client.websocket.api;

import javax.annotation.Nullable;

/**
 * The server's answer to the upgrade request when it did not switch protocols.
 */
public final class HandshakeEvent {

    private final int status;
    @Nullable
    private final String mimeType;
    /**
     * Charset has no getter; only toString reads it.
     */
    @Nullable
    private final String charset;
    private final byte[] content;

    private HandshakeEvent(int status, @Nullable String mimeType, @Nullable String charset, byte[] content) {
        this.status = status;
        this.mimeType = mimeType;
        this.charset = charset;
        this.content = content;
    }

    public static HandshakeEvent create(int status, @Nullable String mimeType, @Nullable String charset, byte[] content) {
        return new HandshakeEvent(status, mimeType, charset, content);
    }

    public int getStatus() {
        return status;
    }

    @Nullable
    public String getMimeType() {
        return mimeType;
    }

    public byte[] getContent() {
        return content;
    }

    @Override
    public String toString() {
        // The body is left out, so the text stays short whatever the server sent.
        return "HandshakeEvent{status=" + status + ", mimeType=" + mimeType + ", charset=" + charset + "}";
    }
}
