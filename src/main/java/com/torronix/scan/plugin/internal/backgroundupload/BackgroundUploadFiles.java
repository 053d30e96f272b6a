package com.torronix.scan.plugin.internal.backgroundupload;

import java.io.File;
import java.util.UUID;

/**
 * The files of one background upload in the data directory: the payload, its lock, the upload
 * process's output log, and the sentinel that the process creates once it has taken over.
 */
public final class BackgroundUploadFiles {

    public final File directory;
    public final String uploadId;

    public BackgroundUploadFiles(File directory, String uploadId) {
        this.directory = directory;
        this.uploadId = uploadId;
    }

    /**
     * A new upload with an id of its own; the directory is created.
     */
    public static BackgroundUploadFiles create(File directory) {
        // An existing directory is kept; uploads sharing it are told apart by the id that prefixes
        // their file names.
        directory.mkdirs();
        return new BackgroundUploadFiles(directory, UUID.randomUUID().toString());
    }

    /**
     * All four files share the upload id as their name and differ only in suffix, so one id finds
     * them all.
     */
    public File payloadFile() {
        return new File(directory, uploadId + ".payload");
    }

    public File lockFile() {
        return new File(directory, uploadId + ".lock");
    }

    public File outputLog() {
        return new File(directory, uploadId + ".log");
    }

    public File sentinelFile() {
        return new File(directory, uploadId + ".started");
    }
}
