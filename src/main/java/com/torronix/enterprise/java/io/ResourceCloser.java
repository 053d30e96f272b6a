package com.torronix.enterprise.java.io;

import java.util.stream.Stream;

/**
 * Closes resources.
 */
public final class ResourceCloser {

    private ResourceCloser() {
    }

    /**
     * Closes each resource, in order, even when an earlier one fails; the first failure is thrown
     * with the later ones suppressed.
     */
    public static void closeAll(Stream<AutoCloseable> resources) {
        RuntimeException failure = null;
        // Iterates the stream once, so it cannot be used again afterwards.
        for (AutoCloseable resource : (Iterable<AutoCloseable>) resources::iterator) {
            try {
                resource.close();
            } catch (Exception e) {
                if (failure == null) {
                    // Checked exceptions are wrapped so the first failure can be thrown without a
                    // throws clause; later ones are attached as they are.
                    failure = e instanceof RuntimeException ? (RuntimeException) e : new RuntimeException(e);
                } else {
                    failure.addSuppressed(e);
                }
            }
        }
        if (failure != null) {
            throw failure;
        }
    }
}
