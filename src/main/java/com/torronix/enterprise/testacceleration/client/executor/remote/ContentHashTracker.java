package com.torronix.enterprise.testacceleration.client.executor.remote;

import com.torronix.enterprise.testdistribution.common.channel.ContentHash;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * The empty file, which agents may ask for like any input file: its hash, and a file of no
 * content to upload, made when first needed and deleted on close.
 */
final class ContentHashTracker implements AutoCloseable {

    /**
     * Fixed rather than computed, so it holds only while FileHasher.ALGORITHM stays the algorithm
     * it was made with.
     */
    private static final ContentHash EMPTY_HASH = ContentHash.of(FileHasher.ALGORITHM, "e3b0c44298fc1c149afbf4c8996fb92427ae41e4649b934ca495991b7852b855");

    private Path emptyFile;

    ContentHash emptyHash() {
        return EMPTY_HASH;
    }

    /**
     * Synchronized, so concurrent callers share one file.
     */
    synchronized Path emptyFile() {
        if (emptyFile == null) {
            try {
                emptyFile = Files.createTempFile("empty", ".bin");
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return emptyFile;
    }

    @Override
    public synchronized void close() throws IOException {
        // Deletes at most one file, the one made by emptyFile.
        if (emptyFile != null) {
            Files.deleteIfExists(emptyFile);
        }
    }
}
