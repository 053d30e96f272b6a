/*
 * Runs the sample's test task with predictive test selection enabled and AdditionTest marked
 * must-run, against a local selection server, and checks which test classes ran from the XML
 * reports. Successive runs in one test share the project directory, so what the server learned
 * from earlier builds decides what later builds select. testReports lists the reports of the last
 * run and deletes them, so the next call sees only its own. Other tests cover the debug report, an
 * unreachable server, access keys and coverage merging, and stopServer closes any server a test
 * started.
 */
package com.torronix.enterprise.gradleplugin.testselection;

import com.torronix.example.SampleBuilds;
import com.torronix.scan.plugin.internal.dep.org.jacoco.core.tools.ExecFileLoader;
import com.torronix.stubs.selection.SelectionServerStandIn;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The sample build's tests, with predictive test selection against the selection server
 * stand-in, as the example runs them: AdditionTest must run.
 */
class PredictiveTestSelectionTest {

    /**
     * All test classes of the sample, in the sorted order testReports returns.
     */
    private static final List<String> ALL = List.of("AdditionTest", "DivisionTest", "OutputTest");

    @TempDir
    Path dir;

    private SelectionServerStandIn server;

    @BeforeEach
    void copySample() throws Exception {
        SampleBuilds.clearOutput();
        SampleBuilds.copySample(dir);
        // Adds the predictiveTestSelection block right before testDistribution, inside the same
        // enclosing block.
        edit("testDistribution {", "predictiveTestSelection {\n            enabled = true\n            mustRun.includeClasses.add('com.example.AdditionTest')\n        }\n        testDistribution {");
    }

    @AfterEach
    void stopServer() {
        if (server != null) {
            server.close();
        }
    }

    @Test
    void allTestsRunFirstThenOnlyMustRunTestsUntilASourceChanges() throws Exception {
        // No access key required here, unlike the keyed server below.
        server = new SelectionServerStandIn(0, null);

        // The first build runs all three classes, the second, with nothing changed, only the
        // must-run AdditionTest, and appending a comment line to Calculator.java brings all three
        // back.
        assertEquals(0, run(server.url()));
        assertEquals(ALL, testReports());

        SampleBuilds.clearOutput();
        assertEquals(0, run(server.url()));
        assertEquals(List.of("AdditionTest"), testReports());

        Path calculator = dir.resolve("src/main/java/com/example/Calculator.java");
        Files.writeString(calculator, Files.readString(calculator) + "\n// changed\n");
        assertEquals(0, run(server.url()));
        assertEquals(ALL, testReports());
    }

    @Test
    void withoutTestDistributionTheTestsRunOnLocalExecutorsOnly() throws Exception {
        server = new SelectionServerStandIn(0, null);
        // Cuts the whole testDistribution block out, so tests run without it while selection stays
        // on.
        edit("        testDistribution {\n            enabled = true\n"
            + "            // remote executors only when asked for: -DmaxRemoteExecutors=2 with -Dserver=<test distribution broker>\n"
            + "            maxRemoteExecutors = Integer.getInteger('maxRemoteExecutors', 0)\n"
            + "            maxLocalExecutors = 2\n        }\n", "");

        assertEquals(0, run(server.url()), SampleBuilds::output);
        assertEquals(ALL, testReports());
    }

    @Test
    void debugModeWritesTheSelectionReportWithTheInputChanges() throws Exception {
        server = new SelectionServerStandIn(0, null);
        // debug = true goes between enabled and mustRun.
        edit("enabled = true\n            mustRun", "enabled = true\n            debug = true\n            mustRun");
        assertEquals(0, run(server.url()));
        Path calculator = dir.resolve("src/main/java/com/example/Calculator.java");
        // The change to Calculator.java between the two runs is what the report must list under
        // changed.
        Files.writeString(calculator, Files.readString(calculator) + "\n// changed\n");

        assertEquals(0, run(server.url()));

        String report = Files.readString(dir.resolve("build/reports/predictive-test-selection/test.json"));
        assertTrue(report.contains("\"reason\" : \"Met must-run criteria\""), report);
        assertTrue(report.contains("\"reason\" : \"Inputs changed since the last build\""), report);
        assertTrue(report.contains("\"className\" : \"com.example.DivisionTest\""), report);
        assertTrue(report.contains("\"changed\" : [ \"src/main/java/com/example/Calculator.java\" ]"), report);
        assertTrue(report.contains("\"selectionMode\" : \"RELEVANT_TESTS\""), report);
    }

    @Test
    void anUnreachableServerLeavesAllTestsToRun() throws Exception {
        int port;
        // The free port is released before the build, so nothing listens there and the connection
        // is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }

        assertEquals(0, run("http://localhost:" + port));

        assertEquals(ALL, testReports());
        assertTrue(SampleBuilds.output().contains("Predictive Test Selection selected all test classes due to: "), SampleBuilds.output());
        assertTrue(SampleBuilds.output().contains("Connection refused"), SampleBuilds.output());
    }

    @Test
    void aRefusedOrMissingAccessKeyLeavesAllTestsToRunAndTheKeyOfGradlesUserHomeIsUsed() throws Exception {
        server = new SelectionServerStandIn(0, "the-key");

        // The settings give a key the server does not accept, and selection falls back to all
        // classes.
        assertEquals(0, run(server.url(), "develocity.accessKey = 'another-key'"));
        assertEquals(ALL, testReports());
        assertTrue(SampleBuilds.output().contains("Predictive Test Selection selected all test classes due to: the build is not authorized to use Predictive Test Selection"),
            SampleBuilds.output());

        SampleBuilds.clearOutput();
        // Without any key the build still passes, runs all classes and says where it looked for
        // one.
        assertEquals(0, run(server.url()));
        assertEquals(ALL, testReports());
        assertTrue(SampleBuilds.output().contains("The Gradle build's Predictive Test Selection is not authenticated with " + server.url()
            + ": no access key was found in the accessKey setting and the TORRONIX_ACCESS_KEY environment variable."), SampleBuilds.output());

        // the key of Gradle's user home is accepted: the server sees the task for the first time, then nothing changed
        Path keys = dir.resolve(".gradle/user-home/develocity/keys.properties");
        Files.createDirectories(keys.getParent());
        Files.writeString(keys, "localhost=the-key\n");
        assertEquals(0, run(server.url()));
        assertEquals(ALL, testReports());
        assertEquals(0, run(server.url()));
        assertEquals(List.of("AdditionTest"), testReports());
    }

    @Test
    void coverageIsStoredAndTheCoverageOfTheTestsLeftOutIsMerged() throws Exception {
        server = new SelectionServerStandIn(0, null);
        edit("apply plugin: 'java'", "apply plugin: 'java'\napply plugin: 'jacoco'");
        // Together with the jacoco plugin applied just before, mergeCodeCoverage makes the build
        // store and merge coverage.
        edit("enabled = true\n            mustRun", "enabled = true\n            mergeCodeCoverage = true\n            mustRun");
        assertEquals(0, run(server.url()));
        // One coverage record is stored, keyed by the temporary directory's name and the task path
        // :test.
        assertEquals(1, server.storedCoverage(dir.getFileName().toString(), ":test"));
        // Deleting the exec file means what the second build leaves there comes only from that
        // build: its own must-run sessions and the coverage it fetched.
        Files.delete(dir.resolve("build/jacoco/test.exec"));

        assertEquals(0, run(server.url()));

        assertEquals(List.of("AdditionTest"), testReports());
        ExecFileLoader loader = new ExecFileLoader();
        loader.load(dir.resolve("build/jacoco/test.exec").toFile());
        // the first build's sessions, fetched, and the must-run test's sessions of this one
        assertTrue(loader.getSessionInfoStore().getInfos().size() > 3, String.valueOf(loader.getSessionInfoStore().getInfos().size()));
        assertTrue(loader.getExecutionDataStore().contains("com/example/Calculator"));
        // The second build stores a second record for the same key.
        assertEquals(2, server.storedCoverage(dir.getFileName().toString(), ":test"));
    }

    private int run(String server, String... settings) throws Exception {
        // Every run skips the build scan and puts the extra settings lines after the server line;
        // with none, the settings script ends in an empty line.
        return SampleBuilds.run(dir, "rootProject.name = 'sample'\ndevelocity.server = '" + server + "'\n" + String.join("\n", settings), "--no-scan", "test");
    }

    private void edit(String text, String replacement) throws Exception {
        Path buildFile = dir.resolve("build.gradle");
        String content = Files.readString(buildFile);
        assertTrue(content.contains(text), content);
        Files.writeString(buildFile, content.replace(text, replacement));
    }

    private List<String> testReports() throws Exception {
        // If the run produced no results directory, Files.list throws NoSuchFileException.
        Path results = dir.resolve("build/test-results/test");
        try (Stream<Path> reports = Files.list(results)) {
            // A name such as TEST-com.example.AdditionTest.xml becomes AdditionTest, and sorting
            // makes the list comparable to ALL.
            List<String> names = reports.map(report -> report.getFileName().toString()).filter(name -> name.endsWith(".xml"))
                .map(name -> name.substring("TEST-com.example.".length(), name.length() - ".xml".length())).sorted().collect(Collectors.toList());
            // each run's reports replace the previous run's
            try (Stream<Path> files = Files.list(results)) {
                // A second listing is needed because collect has already consumed the first
                // stream.
                for (Path file : (Iterable<Path>) files.filter(file -> file.toString().endsWith(".xml"))::iterator) {
                    Files.delete(file);
                }
            }
            return names;
        }
    }
}
