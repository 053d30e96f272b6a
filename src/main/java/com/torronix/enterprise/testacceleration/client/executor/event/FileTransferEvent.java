package com.torronix.enterprise.testacceleration.client.executor.event;

import java.nio.file.Path;
import java.time.Instant;

/**
 * A step of a file's transfer between the client and a server or agent.
 */
public interface FileTransferEvent {

    Instant getInstant();

    /**
     * The full path; use getDisplayPath for what users see.
     */
    Path getPath();

    /**
     * The path as shown to users, relative to the root when it is below it.
     */
    String getDisplayPath(Path root);
}
