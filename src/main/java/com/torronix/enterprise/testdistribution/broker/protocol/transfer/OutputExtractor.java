/*
 * Writes a received output to its destination. A plain file is copied over any existing one, and a
 * directory is read as a zip stream whose entries are placed under the destination.
 */
package com.torronix.enterprise.testdistribution.broker.protocol.transfer;

import com.torronix.enterprise.java.support.Defaults;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Extracts a transferred output: a file as it is, a directory from a zip archive.
 */
public final class OutputExtractor {

    private OutputExtractor() {
    }

    public static void extract(InputStream in, boolean directory, Path destination, Defaults defaults) throws IOException {
        // The parent must exist before either copy; for a directory, the destination itself is
        // created only through its entries, so an empty archive leaves no destination directory.
        Files.createDirectories(destination.getParent());
        if (!directory) {
            Files.copy(in, destination, StandardCopyOption.REPLACE_EXISTING);
            return;
        }
        ZipInputStream zip = new ZipInputStream(in);
        for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
            // Normalizing first folds ".." parts, so an entry named "../x" resolves beside the
            // destination and fails the startsWith check instead of being written.
            Path target = destination.resolve(entry.getName()).normalize();
            if (!target.startsWith(destination)) {
                throw new IOException("Entry outside of the output directory: " + entry.getName());
            }
            if (entry.isDirectory()) {
                Files.createDirectories(target);
            } else {
                Files.createDirectories(target.getParent());
                Files.copy(zip, target, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
