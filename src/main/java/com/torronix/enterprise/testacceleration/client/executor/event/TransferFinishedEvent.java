/*
 * Marks the end of a file or directory transfer. It adds a byte count to the timestamp, path and
 * directory flag that TransferEvent keeps, and TransferEvent's display path ends in a slash for
 * directories.
 */
package com.torronix.enterprise.testacceleration.client.executor.event;

import java.nio.file.Path;
import java.time.Instant;

/**
 * A transfer finished.
 */
public final class TransferFinishedEvent extends TransferEvent implements FileTransferFinishedEvent {

    /**
     * The byte count the caller gives when the transfer ends, returned unchanged by getBytes.
     */
    private final long bytes;

    private TransferFinishedEvent(Instant instant, Path path, boolean directory, long bytes) {
        super(instant, path, directory);
        this.bytes = bytes;
    }

    public static TransferFinishedEvent create(Instant instant, Path path, boolean directory, long bytes) {
        return new TransferFinishedEvent(instant, path, directory, bytes);
    }

    @Override
    public long getBytes() {
        return bytes;
    }
}
