/*
 * Deletes a file or a whole directory tree depth-first, removing children before their directory
 * and never following symbolic links. Each pass collects failures into one UncheckedIOException,
 * which RecursiveDeleter.close throws only after the walk finishes, so one failing entry does not
 * stop the others from being tried. delete repeats the whole pass once if it fails. If the second
 * pass also fails, it throws the first error with the second attached as suppressed. Paths that
 * are already gone are skipped silently.
 */
package com.torronix.enterprise.testdistribution.filesystem;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;

public class FileDeleter {

    public static void deleteAll(Path p) {
        delete(p, Files::delete);
    }

    // Retries the recursive deletion once before giving up
    static void delete(Path p, Deleter deleter) {
        try {
            deleteRecursively(p, deleter);
        } catch (UncheckedIOException e) {
            try {
                deleteRecursively(p, deleter);
            } catch (UncheckedIOException e2) {
                e.addSuppressed(e2);
                throw e;
            }
        }
    }

    static void deleteRecursively(Path p, Deleter deleter) {
        try (RecursiveDeleter recursiveDeleter = new RecursiveDeleter(p, deleter)) {
            recursiveDeleter.run();
        }
    }

    @FunctionalInterface
    interface Deleter {
        void delete(Path path) throws IOException;
    }

    private static class RecursiveDeleter implements AutoCloseable {
        private final Path root;
        private final Deleter deleter;

        /**
         * The first failure of this pass; any later failures are attached to it as suppressed
         * exceptions.
         */
        private UncheckedIOException failure;
        private Path failedPath;

        RecursiveDeleter(Path root, Deleter deleter) {
            this.root = root;
            this.deleter = deleter;
        }

        void run() {
            deleteTree(root);
        }

        private void deleteTree(Path p) {
            try {
                // NOFOLLOW_LINKS makes a symbolic link to a directory count as a plain file, so
                // the link itself is deleted and its target is left untouched.
                if (Files.isDirectory(p, LinkOption.NOFOLLOW_LINKS)) {
                    try (DirectoryStream<Path> ds = Files.newDirectoryStream(p)) {
                        for (Path child : ds) {
                            deleteTree(child);
                        }
                    }
                }

                // Runs after the children have been visited, so a directory is normally empty by
                // the time it is deleted.
                deleter.delete(p);
            } catch (NoSuchFileException ignore) {
                // file is already gone
            } catch (IOException ex) {
                recordFailure(p, ex);
            }
        }

        private void recordFailure(Path path, IOException e) {
            addFailure(path, e);
            failedPath = path;
        }

        // A parent failing after one of its children failed is not reported separately
        private void addFailure(Path path, IOException e) {
            // Skips this failure when the most recent failed path is a direct child of this path:
            // the directory could not be emptied, so its own error adds nothing. Only the last
            // failed path is remembered.
            if (failedPath != null && failedPath.getParent().equals(path)) {
                return;
            }
            if (failure == null) {
                failure = new UncheckedIOException("Failed to delete recursively: " + root, e);
            } else {
                failure.addSuppressed(e);
            }
        }

        @Override
        public void close() {
            if (failure != null) {
                // try-with-resources calls close after run, so errors surface only once the whole
                // tree has been visited.
                throw failure;
            }
        }
    }
}
