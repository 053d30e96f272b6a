/*
 * Marks the start of a file or directory transfer. It adds nothing to TransferEvent, so it carries
 * only the timestamp, path and directory flag, and create is the only way to build one.
 */
package com.torronix.enterprise.testacceleration.client.executor.event;

import java.nio.file.Path;
import java.time.Instant;

/**
 * A transfer started.
 */
public final class TransferStartedEvent extends TransferEvent implements FileTransferStartedEvent {

    private TransferStartedEvent(Instant instant, Path path, boolean directory) {
        super(instant, path, directory);
    }

    public static TransferStartedEvent create(Instant instant, Path path, boolean directory) {
        return new TransferStartedEvent(instant, path, directory);
    }
}
