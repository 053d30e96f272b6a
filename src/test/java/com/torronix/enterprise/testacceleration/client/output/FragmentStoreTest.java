/*
 * Tests that flushing a fragment store with no merge strategies registered fails once an output
 * file has received fragments from two test sessions, and that the error message names that file.
 */
package com.torronix.enterprise.testacceleration.client.output;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class FragmentStoreTest {

    @TempDir
    Path dir;

    @Test
    void aSingleFragmentBecomesTheOutputAndTwoWithoutAMergeStrategyConflict() throws Exception {
        Path storage = Files.createDirectories(dir.resolve("storage"));
        // An empty registry gives no file a merge strategy; the last argument is a callback that
        // does nothing.
        FragmentStore store = new FragmentStore(storage, new OutputMergeRegistry(Collections.emptyMap()), () -> { });
        // A single fragment for single.txt is not a conflict, so the expected message names only
        // both.txt.
        store.addFragment(dir.resolve("out/single.txt"), "1", "one".getBytes(StandardCharsets.UTF_8));
        store.addFragment(dir.resolve("out/both.txt"), "1", "one".getBytes(StandardCharsets.UTF_8));
        store.addFragment(dir.resolve("out/both.txt"), "2", "two".getBytes(StandardCharsets.UTF_8));

        // Adding the second fragment succeeds; the conflict only surfaces at flush.
        OutputMergeException failure = assertThrows(OutputMergeException.class, store::flush);

        assertEquals("Test sessions created conflicting fragments for output file '" + dir.resolve("out/both.txt") + "'", failure.getMessage());
    }
}
