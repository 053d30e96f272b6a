package com.torronix.enterprise.testacceleration.client.executor.remote;

import com.torronix.enterprise.testdistribution.broker.protocol.digest.ContentDigests;
import com.torronix.enterprise.testdistribution.common.channel.ContentHash;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.security.NoSuchAlgorithmException;

/**
 * Hashes the files that remote sessions need, by their content as it is uploaded, which is how the
 * broker and agents know them.
 */
public class FileHasher {

    /**
     * Broker and agents must hash with the same algorithm, and ContentHashTracker's fixed hash
     * depends on it.
     */
    static final String ALGORITHM = "SHA-256";

    public ContentHash hash(Path file) {
        try {
            return ContentHash.of(ALGORITHM, ContentDigests.compute(file, ALGORITHM).hex());
        } catch (IOException e) {
            // A file that vanished or cannot be read fails the hashing with its path in the
            // message.
            throw new UncheckedIOException("Could not hash " + file, e);
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so this is not expected.
            throw new IllegalStateException(e);
        }
    }
}
