/*
 * Reports progress of a file or directory transfer. It adds total and uploaded byte counts to the
 * timestamp, path and directory flag kept by TransferEvent.
 */
package com.torronix.enterprise.testacceleration.client.executor.event;

import java.nio.file.Path;
import java.time.Instant;

/**
 * Bytes of a transfer went through.
 */
public final class TransferProgressEvent extends TransferEvent implements FileTransferProgressEvent {

    private final long totalBytes;
    private final long uploadedBytes;

    /**
     * The total comes before the uploaded count in both the constructor and create. Swapped
     * arguments would report, say, 100 uploaded of 4096 as 4096 of 100.
     */
    private TransferProgressEvent(Instant instant, Path path, boolean directory, long totalBytes, long uploadedBytes) {
        super(instant, path, directory);
        this.totalBytes = totalBytes;
        this.uploadedBytes = uploadedBytes;
    }

    public static TransferProgressEvent create(Instant instant, Path path, boolean directory, long totalBytes, long uploadedBytes) {
        return new TransferProgressEvent(instant, path, directory, totalBytes, uploadedBytes);
    }

    @Override
    public long getUploadedBytes() {
        return uploadedBytes;
    }

    @Override
    public long getTotalBytes() {
        return totalBytes;
    }
}
