/*
 * Runs the copied sample build with predictive test selection switched on, publishing to a local
 * ScanServerStandIn, then reads the scan URL the build printed, fetches that page over HTTP and
 * checks how often each test acceleration event appears on it. Build output comes from the
 * JVM-wide buffer in SampleBuilds, and the page must be fetched before the server closes.
 */
package com.torronix.scan.plugin.internal.testevents;

import com.torronix.example.SampleBuilds;
import com.torronix.stubs.scan.ScanServerStandIn;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The build scan of the sample build records what test acceleration did for its test task, as the
 * build scan server stand-in shows it.
 */
class TestAccelerationEventsTest {

    @TempDir
    Path dir;

    @Test
    void theScanOfAnAcceleratedRunHoldsTheTestAccelerationEvents() throws Exception {
        // The output buffer is shared by every build in the JVM, so it is cleared first; otherwise
        // the URL search below could match a scan printed by an earlier test.
        SampleBuilds.clearOutput();
        SampleBuilds.copySample(dir.resolve("build"));
        Path buildFile = dir.resolve("build/build.gradle");
        // Inserts the predictive test selection block just before the existing testDistribution
        // block; if the sample's build.gradle has no "testDistribution {" text, the file is left
        // unchanged.
        Files.writeString(buildFile, Files.readString(buildFile).replace("testDistribution {", "predictiveTestSelection { enabled = true }\n        testDistribution {"));
        String shown;
        // The try-with-resources closes the server at the end of the block, so the page fetch has
        // to stay inside it.
        try (ScanServerStandIn server = new ScanServerStandIn(dir.resolve("scans"), 0)) {
            assertEquals(0, SampleBuilds.run(dir.resolve("build"), "develocity.server = '" + server.url() + "'", "test"));
            Matcher url = Pattern.compile("\n(http://localhost:\\d+/s/\\w+)\n").matcher(SampleBuilds.output());
            // On failure the whole captured output is the assertion message.
            assertTrue(url.find(), SampleBuilds.output());
            shown = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(url.group(1))).build(), HttpResponse.BodyHandlers.ofString()).body();
        }

        // Each entry is an event name with the count the page shows: two executors are assigned
        // and released, and every other event occurs once.
        for (String event : new String[]{"TEST_TASK_CONFIGURATION_1_0: 1", "TEST_DISTRIBUTION_CONFIGURATION_1_0: 1", "TEST_DISCOVERY_STARTED_1_0: 1",
            "TEST_DISCOVERY_FINISHED_1_0: 1", "TEST_EXECUTOR_ASSIGNED_1_0: 2", "TEST_EXECUTOR_RELEASED_1_0: 2", "TEST_SELECTION_STARTED_1_1: 1", "TEST_SELECTION_FINISHED_1_1: 1"}) {
            assertTrue(shown.contains(event), shown);
        }
    }
}
