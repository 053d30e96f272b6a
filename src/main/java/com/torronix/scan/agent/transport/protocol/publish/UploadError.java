package com.torronix.scan.agent.transport.protocol.publish;

import javax.annotation.Nullable;

/**
 * The server's refusal of an upload; a retryable one may succeed when sent again.
 */
public final class UploadError {

    @Nullable
    public final String message;
    /**
     * Also false when the server's error object has no retryable member.
     */
    public final boolean retryable;

    public UploadError(@Nullable String message, boolean retryable) {
        this.message = message;
        this.retryable = retryable;
    }
}
