package com.torronix.enterprise.testacceleration.client.executor.event;

import java.nio.file.Path;
import java.time.Instant;

/**
 * A step of the transfer of a file or directory between the client and the server or an agent.
 */
abstract class TransferEvent implements FileTransferEvent {

    private final Instant instant;
    private final Path path;
    private final boolean directory;

    TransferEvent(Instant instant, Path path, boolean directory) {
        this.instant = instant;
        this.path = path;
        this.directory = directory;
    }

    @Override
    public Instant getInstant() {
        return instant;
    }

    @Override
    public Path getPath() {
        return path;
    }

    @Override
    public String getDisplayPath(Path root) {
        // Path.startsWith compares whole components, so a path outside the root shows in full. For
        // example, root /w and path /w/build/out as a directory give build/out/.
        String display = path.startsWith(root) ? root.relativize(path).toString() : path.toString();
        return directory ? display + "/" : display;
    }
}
