/*
 * Names a client file or directory by its path, its content hash and a directory flag, as a
 * serializable value whose fields are set once through the static factory.
 */
package com.torronix.enterprise.testdistribution.launcher.api.jvmargs;

import com.torronix.enterprise.testdistribution.common.channel.ContentHash;

import java.io.File;
import java.io.Serializable;

/**
 * A file or directory of the client that a remote session needs, known to agents by its content
 * hash.
 */
public final class RequiredFile implements Serializable {

    private final ContentHash contentHash;
    private final File clientPath;
    private final boolean directory;

    private RequiredFile(ContentHash contentHash, File clientPath, boolean directory) {
        this.contentHash = contentHash;
        this.clientPath = clientPath;
        this.directory = directory;
    }

    /**
     * Stores the arguments as given; a null hash or path passes through unchecked.
     */
    public static RequiredFile create(ContentHash contentHash, File clientPath, boolean directory) {
        return new RequiredFile(contentHash, clientPath, directory);
    }

    public ContentHash getContentHash() {
        return contentHash;
    }

    public File getClientPath() {
        return clientPath;
    }

    public boolean isDirectory() {
        return directory;
    }
}
