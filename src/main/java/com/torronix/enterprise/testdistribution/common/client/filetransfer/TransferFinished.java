/*
 * Event a transfer listener gets when a transfer ends, pairing the time with the request; it holds
 * no outcome, so it does not say whether the transfer succeeded.
 */
package com.torronix.enterprise.testdistribution.common.client.filetransfer;

import java.time.Instant;

/**
 * A transfer finished.
 */
public final class TransferFinished {

    private final Instant timestamp;
    private final TransferRequest request;

    private TransferFinished(Instant timestamp, TransferRequest request) {
        this.timestamp = timestamp;
        this.request = request;
    }

    public static TransferFinished of(Instant timestamp, TransferRequest request) {
        return new TransferFinished(timestamp, request);
    }

    public Instant timestamp() {
        return timestamp;
    }

    public TransferRequest request() {
        return request;
    }
}
