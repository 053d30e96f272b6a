/*
 * Checks when and how the plugin publishes a build scan at the end of a sample build run by the
 * example host. Each test starts a local scan server, writes a develocity block pointing at it
 * with some buildScan lines, runs the build, and then inspects the printed output and the server's
 * storage. A published scan shows up as one '.payload' file named after the scan id; an empty
 * storage folder means nothing was sent.
 */
package com.torronix.develocity.agent.gradle;

import com.torronix.example.SampleBuilds;
import com.torronix.stubs.scan.ScanServerStandIn;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Publishing at the end of a build run by the example host, to the build scan server stand-in.
 */
class BuildScanPublishingTest {

    @TempDir
    Path dir;

    private ScanServerStandIn server;

    @BeforeEach
    void startServer() throws Exception {
        SampleBuilds.clearOutput();
        server = new ScanServerStandIn(dir.resolve("scans"), 0);
    }

    @AfterEach
    void stopServer() {
        server.close();
    }

    @Test
    void publishesAtTheEndOfTheBuildAndPrintsTheUrl() throws Exception {
        // The callback prints the id and link it is given, so the test can compare them with the
        // link the plugin prints.
        assertEquals(0, SampleBuilds.run(dir.resolve("build"), settings("tag 'CI'",
            "buildScanPublished { println \"published ${it.buildScanId} at ${it.buildScanUri}\" }")));

        // Group 1 is the full scan link and group 2 is the id at its end.
        Matcher url = Pattern.compile("\n(http://localhost:\\d+/s/(\\w+))\n").matcher(SampleBuilds.output());
        assertTrue(url.find(), SampleBuilds.output());
        assertTrue(SampleBuilds.output().contains("published " + url.group(2) + " at " + url.group(1)), SampleBuilds.output());
        String shown = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(url.group(1))).build(), HttpResponse.BodyHandlers.ofString()).body();
        assertTrue(shown.contains("USER_TAG_1_0: 1"), shown);
        // The server stores each upload as '<id>.payload'.
        assertTrue(Files.isRegularFile(server.storage().resolve(url.group(2) + ".payload")));
    }

    @Test
    void publishesNothingWhenTheConditionsDoNotHold() throws Exception {
        // This condition holds only for a build with failures; the sample succeeds, so nothing is
        // published.
        assertEquals(0, SampleBuilds.run(dir.resolve("build"), settings("publishing.onlyIf { !it.buildResult.failures.empty }")));

        assertFalse(SampleBuilds.output().contains("Publishing build scan"), SampleBuilds.output());
        assertEquals(0, Files.list(server.storage()).count());
    }

    @Test
    void noScanSuppressesPublishing() throws Exception {
        // --no-scan reaches the start parameter through ExampleBuild and overrides the configured
        // build scan.
        assertEquals(0, SampleBuilds.run(dir.resolve("build"), settings("tag 'CI'"), "--no-scan"));

        assertFalse(SampleBuilds.output().contains("Publishing build scan"), SampleBuilds.output());
        assertEquals(0, Files.list(server.storage()).count());
    }

    @Test
    void publishesNothingWhenTheTermsOfUseAreNotAgreed() throws Exception {
        // With the terms answered 'no', the plugin skips publishing and prints why.
        assertEquals(0, SampleBuilds.run(dir.resolve("build"), settings("termsOfUseUrl = 'https://example.com/terms'", "termsOfUseAgree = 'no'")));

        assertTrue(SampleBuilds.output().contains("because the terms of use were not accepted"), SampleBuilds.output());
        assertEquals(0, Files.list(server.storage()).count());
    }

    @Test
    void uploadsInTheBackground() throws Exception {
        // The build can end before the upload does, so the payload is waited for below.
        assertEquals(0, SampleBuilds.run(dir.resolve("build"), settings("uploadInBackground = true")));

        Matcher url = Pattern.compile("/s/(\\w+)\n").matcher(SampleBuilds.output());
        assertTrue(url.find(), SampleBuilds.output());
        Path payload = server.storage().resolve(url.group(1) + ".payload");
        // Polls up to 100 times, 100 ms apart, so at most about 10 seconds, before the check.
        for (int i = 0; i < 100 && !Files.exists(payload); i++) {
            Thread.sleep(100);
        }
        assertTrue(Files.isRegularFile(payload));
    }

    @Test
    void anUnreachableServerIsReportedWithoutFailingTheBuild() throws Exception {
        int port;
        // Binding port 0 gets a free port that is released when the socket closes, so nothing is
        // listening there when the build tries to publish.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // The network error is reported in the output while the build still exits with 0.
        assertEquals(0, SampleBuilds.run(dir.resolve("build"), "develocity { server = 'http://localhost:" + port + "' }"));

        assertTrue(SampleBuilds.output().contains("Publishing build scan failed due to network error 'java.net.ConnectException"), SampleBuilds.output());
    }

    @Test
    void publishesThePreviousBuildOnDemand() throws Exception {
        Path build = dir.resolve("build");
        // onlyIf false stops this build from publishing, but its data is kept for
        // buildScanPublishPrevious.
        assertEquals(0, SampleBuilds.run(build, settings("publishing.onlyIf { false }", "tag 'earlier'")));
        assertEquals(0, Files.list(server.storage()).count());

        // The task publishes the earlier build's data, so one payload now exists.
        assertEquals(0, SampleBuilds.run(build, settings("publishing.onlyIf { false }"), "buildScanPublishPrevious"));
        assertEquals(1, Files.list(server.storage()).count());

        // Run again right after, the task finds no previous build data and the build fails with
        // exit code 1.
        assertEquals(1, SampleBuilds.run(build, settings("publishing.onlyIf { false }"), "buildScanPublishPrevious"));
        assertTrue(SampleBuilds.output().contains("There is no previous build data available to publish."), SampleBuilds.output());
    }

    private String settings(String... buildScanLines) throws Exception {
        // Indents each given line inside buildScan, under a server line; for example settings("tag
        // 'CI'") gives a develocity block with the server and a buildScan block holding tag 'CI',
        // over several lines.
        return "develocity {\n    server = '" + server.url() + "'\n    buildScan {\n        " + String.join("\n        ", buildScanLines) + "\n    }\n}";
    }
}
