/*
 * Event a transfer listener gets when a transfer begins, pairing the time with the request; later
 * progress and finished events carry the same request type, which ties them together.
 */
package com.torronix.enterprise.testdistribution.common.client.filetransfer;

import java.time.Instant;

/**
 * A transfer started.
 */
public final class TransferStarted {

    private final Instant timestamp;
    private final TransferRequest request;

    private TransferStarted(Instant timestamp, TransferRequest request) {
        this.timestamp = timestamp;
        this.request = request;
    }

    public static TransferStarted of(Instant timestamp, TransferRequest request) {
        return new TransferStarted(timestamp, request);
    }

    public Instant timestamp() {
        return timestamp;
    }

    public TransferRequest request() {
        return request;
    }
}
