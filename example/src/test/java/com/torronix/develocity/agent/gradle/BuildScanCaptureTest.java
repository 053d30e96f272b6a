/*
 * Runs the sample build with the build scan plugin publishing to a local scan server, then checks
 * which events the scan holds. Before each test the sample, without its build and .gradle folders,
 * is copied into a temporary build directory. run puts the server address before the test's
 * settings text, runs the build, finds the printed scan link and fetches that page, which lists
 * event kinds with counts such as 'BUILD_FINISHED_1_1: 1'. events decodes the stored gzip payload
 * frame by frame, so a test can read the fields of one event kind in the order they were
 * serialized.
 */
package com.torronix.develocity.agent.gradle;

import com.torronix.example.SampleBuilds;
import com.torronix.scan.agent.serialization.scan.events.EventType;
import com.torronix.scan.plugin.internal.dep.com.esotericsoftware.kryo.kryo5.io.Input;
import com.torronix.stubs.scan.ScanServerStandIn;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.GZIPInputStream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * What the build scan records of the example's sample build, as the build scan server stand-in shows it.
 */
class BuildScanCaptureTest {

    @TempDir
    Path dir;

    private ScanServerStandIn server;

    @BeforeEach
    void startServer() throws Exception {
        // Cleared so that the link and text checks see only this test's build.
        SampleBuilds.clearOutput();
        // The server's storage is a folder inside this test's temp directory, so each test starts
        // with no stored scans.
        server = new ScanServerStandIn(dir.resolve("scans"), 0);
        // A relative path, so the tests must run with the example directory as the working
        // directory.
        Path sample = Path.of("sample");
        try (Stream<Path> files = Files.walk(sample)) {
            // Outputs and the Gradle user home of earlier runs are left out, so each test starts
            // from sources only. The stream is cast to Iterable so Files.copy, which throws a
            // checked IOException, can sit in an ordinary loop body.
            for (Path file : (Iterable<Path>) files.filter(f -> Files.isRegularFile(f) && !f.startsWith(sample.resolve("build")) && !f.startsWith(sample.resolve(".gradle")))::iterator) {
                // Keeps the sample's layout under dir/build; for example
                // sample/src/main/java/com/example/Calculator.java becomes
                // build/src/main/java/com/example/Calculator.java.
                Path copy = dir.resolve("build").resolve(sample.relativize(file));
                Files.createDirectories(copy.getParent());
                Files.copy(file, copy);
            }
        }
    }

    @AfterEach
    void stopServer() {
        server.close();
    }

    @Test
    void recordsTheBuildLevelEventsWithTheObfuscatedNames() throws Exception {
        // Sets fixed values for the user name, host name and IP addresses that the agent would
        // otherwise record.
        String shown = run("develocity.buildScan.obfuscation { username { 'someone' }; hostname { 'some-host' }; ipAddresses { ['10.0.0.1'] } }");

        for (String event : new String[]{"BUILD_AGENT_1_0: 1", "BUILD_FINISHED_1_1: 1", "BASIC_MEMORY_STATS_1_1: 1", "BUILD_SCAN_UPLOAD_SETTINGS_1_0: 1", "RESOURCE_USAGE_1_0: 1"}) {
            assertTrue(shown.contains(event), shown);
        }
        // The BUILD_AGENT fields are read in serialized order: the configured user name, then the
        // configured host name in two fields in a row.
        Input agent = events("BUILD_AGENT").get(0);
        assertEquals(List.of("someone", "some-host", "some-host"), List.of(agent.readString(), agent.readString(), agent.readString()));
        assertEquals(2, agent.readVarInt(true));
        // The single configured address follows the varint.
        assertEquals("10.0.0.1", agent.readString());
    }

    @Test
    void recordsTheDeprecatedUsesOfGradleAndOfThePlugin() throws Exception {
        // The prefixed API is used, so the plugin records a deprecation of its own alongside
        // Gradle's.
        String shown = run("gradleEnterprise.buildScan.tag 'deprecated'");

        // Two of each: the summaries below show one Gradle deprecation followed by one for the
        // plugin's prefixed API.
        assertTrue(shown.contains("DEPRECATION_NOTICE_1_1: 2"), shown);
        assertTrue(shown.contains("DEPRECATED_USAGE_1_1: 2"), shown);
        List<String> summaries = new ArrayList<>();
        for (Input notice : events("DEPRECATION_NOTICE")) {
            // Each notice begins with a varint-encoded long, skipped before the summary string is
            // read.
            notice.readVarLong(true);
            summaries.add(notice.readString());
        }
        assertEquals(List.of("The org.gradle.api.plugins.JavaPluginConvention type has been deprecated.",
            "The \"gradleEnterprise.buildScan.tag\" API has been deprecated; use \"develocity.buildScan.tag\" instead"), summaries);
    }

    @Test
    void recordsTheAppliedScriptsAndTheResolvedConfigurations() throws Exception {
        // Running testClasses gives the build task work that resolves configurations; the counts
        // are the ones this sample produces.
        String shown = run("", "testClasses");

        for (String event : new String[]{"SCRIPT_APPLICATION_STARTED_1_0: 2", "SCRIPT_APPLICATION_FINISHED_1_0: 2", "REPOSITORY_1_0: 1",
            "CONFIGURATION_RESOLUTION_STARTED_1_3: 2", "CONFIGURATION_RESOLUTION_FINISHED_4_0: 2", "CONFIGURATION_RESOLUTION_DATA_2_0: 1"}) {
            assertTrue(shown.contains(event), shown);
        }
    }

    @Test
    void importsJUnitXmlReportsAsTheTestsOfTheirTask() throws Exception {
        // Importing the sample's JUnit XML reports makes their tests and outputs appear as events
        // of the importing task.
        String shown = run("", "importExternalTestResults");

        for (String event : new String[]{"TEST_STARTED_1_3: 4", "TEST_OUTPUT_1_0: 2", "TEST_FINISHED_1_1: 4", "EXCEPTION_DATA_1_1: 1"}) {
            assertTrue(shown.contains(event), shown);
        }
        // The exception text comes from a failed assertion in the imported reports and follows a
        // leading varint checked as 2.
        Input exceptions = events("EXCEPTION_DATA").get(0);
        assertEquals(2, exceptions.readVarInt(true));
        assertTrue(exceptions.readString().startsWith("org.opentest4j.AssertionFailedError: expected: <2> but was: <3>"), shown);
    }

    /**
     * Runs the sample build with the settings line, publishing to the stand-in; returns what the stand-in shows of its scan.
     */
    private String run(String settings, String... tasks) throws Exception {
        // The server address comes before the test's own settings text, and the build must exit
        // with 0 before its output is searched.
        assertEquals(0, SampleBuilds.run(dir.resolve("build"), "develocity.server = '" + server.url() + "'\n" + settings, tasks));
        // The scan link must appear on a line by itself, as a localhost address with a port and an
        // /s/ path that ends in word characters.
        Matcher url = Pattern.compile("\n(http://localhost:\\d+/s/\\w+)\n").matcher(SampleBuilds.output());
        assertTrue(url.find(), SampleBuilds.output());
        // Returns the body of the scan's page, which the tests search for 'KIND_VERSION: count'
        // entries.
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(url.group(1))).build(), HttpResponse.BodyHandlers.ofString()).body();
    }

    /**
     * The data of the stored scan's events of the kind, in order, each to be read as its serializer wrote it.
     */
    private List<Input> events(String kind) throws IOException {
        List<Input> events = new ArrayList<>();
        // Each test publishes one scan, so the first stored file is that scan's payload.
        try (Stream<Path> payloads = Files.list(server.storage());
             Input frames = new Input(new GZIPInputStream(Files.newInputStream(payloads.findFirst().orElseThrow())))) {
            while (!frames.end()) {
                // A frame starts with the ordinal of its EventType, then two varints and a varlong
                // that are skipped, then a length-prefixed data block.
                String frameKind = EventType.values()[frames.readVarInt(true)].name();
                frames.readVarInt(true);
                frames.readVarInt(true);
                frames.readVarLong(true);
                // Only the data block is kept; a fresh Input over it lets a test read its fields
                // from the start.
                byte[] data = frames.readBytes(frames.readVarInt(true));
                if (frameKind.equals(kind)) {
                    events.add(new Input(data));
                }
            }
        }
        return events;
    }
}
