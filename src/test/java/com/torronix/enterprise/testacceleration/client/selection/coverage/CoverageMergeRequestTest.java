/*
 * Checks that when the coverage service's upload throws an IOException, submitting a coverage
 * merge request reports a warning with the target path and the exception message instead of
 * throwing.
 */
package com.torronix.enterprise.testacceleration.client.selection.coverage;

import com.torronix.enterprise.build.model.Fingerprint;
import com.torronix.enterprise.build.model.TestCoverageRecord;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

class CoverageMergeRequestTest {

    @Test
    void aCoverageThatCannotBeStoredIsAWarning(@TempDir Path dir) throws IOException {
        Path exec = Files.write(dir.resolve("test.exec"), new byte[] {1});
        List<String> warnings = new ArrayList<>();

        // Warnings are collected through warnings::add; downloadPartialResults does nothing in
        // this fake service.
        new CoverageMergeRequest(exec.toFile(), "build", "sample", ":test", Fingerprint.of(new byte[] {2}), warnings::add).submitTo(new CodeCoverageService() {
            @Override
            public void downloadPartialResults(Path destination, PartialCodeCoverageRequest request) {
            }

            @Override
            public void upload(TestCoverageRecord record) throws IOException {
                throw new IOException("refused");
            }
        });

        // The warning carries the target path ":test" and the message "refused" thrown by upload.
        assertEquals(List.of("The code coverage of :test could not be stored: refused"), warnings);
    }
}
