/*
 * Event telling a transfer listener how many bytes of a request have gone through out of how many
 * in all, stamped with a time.
 */
package com.torronix.enterprise.testdistribution.common.client.filetransfer;

import java.time.Instant;

/**
 * Bytes of a transfer went through.
 */
public final class TransferProgress {

    private final Instant timestamp;
    private final TransferRequest request;
    /**
     * Neither count is checked, in sign or against the other; 512 transferred of 2048 total stands
     * for a quarter of the file.
     */
    private final long transferredBytes;
    private final long totalBytes;

    private TransferProgress(Instant timestamp, TransferRequest request, long transferredBytes, long totalBytes) {
        this.timestamp = timestamp;
        this.request = request;
        this.transferredBytes = transferredBytes;
        this.totalBytes = totalBytes;
    }

    public static TransferProgress of(Instant timestamp, TransferRequest request, long transferredBytes, long totalBytes) {
        return new TransferProgress(timestamp, request, transferredBytes, totalBytes);
    }

    public Instant timestamp() {
        return timestamp;
    }

    public TransferRequest request() {
        return request;
    }

    public long transferredBytes() {
        return transferredBytes;
    }

    public long totalBytes() {
        return totalBytes;
    }
}
