/*
 * Verifies recursive deletion: symbolic links are removed without deleting what they point to, and
 * a missing path is ignored. A failing path is tried a second time, and the error is raised only
 * after the rest of the tree has been attempted. The last two tests pass their own delete action
 * to FileDeleter.delete, which calls it for each path, so they can make chosen paths fail.
 */
package com.torronix.enterprise.testdistribution.filesystem;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class FileDeleterTest {

    @TempDir
    Path tmp;

    @Test
    void deletesTreeWithoutFollowingLinksAndToleratesMissingPaths() throws IOException {
        Path outside = Files.createDirectories(tmp.resolve("outside"));
        Files.write(outside.resolve("kept.txt"), new byte[]{1});
        Path root = Files.createDirectories(tmp.resolve("root/a/b"));
        Files.write(root.resolve("file.txt"), new byte[]{1});
        // A link inside the tree that points to a directory outside it; following the link would
        // delete kept.txt.
        Files.createSymbolicLink(tmp.resolve("root/link"), outside);

        FileDeleter.deleteAll(tmp.resolve("root"));
        // A path that does not exist must not throw.
        FileDeleter.deleteAll(tmp.resolve("missing"));

        assertFalse(Files.exists(tmp.resolve("root")));
        assertTrue(Files.exists(outside.resolve("kept.txt")));
    }

    @Test
    void retriesOnceAndReportsAfterTryingTheWholeTree() throws IOException {
        Path root = Files.createDirectories(tmp.resolve("root/dir"));
        Files.write(root.resolve("stuck"), new byte[]{1});
        Files.write(tmp.resolve("root/other"), new byte[]{1});
        List<Path> attempts = new ArrayList<>();

        // The action always fails for stuck and deletes every other path.
        UncheckedIOException e = assertThrows(UncheckedIOException.class, () -> FileDeleter.delete(tmp.resolve("root"), path -> {
            attempts.add(path);
            if (path.endsWith("stuck")) {
                throw new IOException("busy");
            }
            Files.delete(path);
        }));

        assertEquals("busy", e.getCause().getMessage());
        // Besides its cause, the thrown exception carries exactly one suppressed exception.
        assertEquals(1, e.getSuppressed().length);
        // other is gone even though stuck failed, and stuck was tried exactly twice.
        assertFalse(Files.exists(tmp.resolve("root/other")));
        assertEquals(2, attempts.stream().filter(p -> p.endsWith("stuck")).count());
    }

    @Test
    void secondAttemptMayCompleteTheDeletion() throws IOException {
        Path file = Files.write(Files.createDirectories(tmp.resolve("root")).resolve("flaky"), new byte[]{1});
        // A one-element array, so the lambda can change the flag.
        boolean[] failedOnce = {false};

        FileDeleter.delete(tmp.resolve("root"), path -> {
            if (path.equals(file) && !failedOnce[0]) {
                failedOnce[0] = true;
                throw new IOException("locked");
            }
            Files.delete(path);
        });

        assertFalse(Files.exists(tmp.resolve("root")));
    }
}
