/*
 * Runs the sample build's test task, whose build.gradle sets up test acceleration with two local
 * executors, and checks what it leaves behind: exit codes, output text, JUnit XML reports, the
 * discovery cache, a trace file and merged JaCoCo data. Each test starts from a fresh copy of the
 * sample in the temp directory. edit rewrites build.gradle by plain text replacement, and run
 * calls SampleBuilds with a fixed project name, any -D arguments and the test task. One test
 * instead configures the build, swaps the task's test executer by reflection, and only then runs
 * the tasks and finishes.
 */
package com.torronix.enterprise.gradleplugin.testacceleration.internal;

import com.torronix.enterprise.testdistribution.launcher.protocol.codec.MessageCodec;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.DiscoveryResultsMessage;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestPlan;
import com.torronix.example.ExampleBuild;
import com.torronix.example.SampleBuilds;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.databind.JsonNode;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.databind.ObjectMapper;
import com.torronix.scan.plugin.internal.dep.org.jacoco.core.tools.ExecFileLoader;
import org.gradle.api.internal.tasks.testing.JvmTestExecutionSpec;
import org.gradle.api.internal.tasks.testing.TestExecuter;
import org.gradle.api.internal.tasks.testing.TestResultProcessor;
import org.gradle.api.tasks.testing.Test;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The sample build's tests run through test acceleration on two local executors, as the example
 * runs them.
 */
class TestAccelerationTest {

    @TempDir
    Path dir;

    @BeforeEach
    void copySample() throws Exception {
        SampleBuilds.clearOutput();
        SampleBuilds.copySample(dir);
    }

    /**
     * The JUnit annotation is written out in full because Test here refers to Gradle's test task
     * type.
     */
    @org.junit.jupiter.api.Test
    void testsRunInForkedExecutorsAndAFailingTestFailsTheTask() throws Exception {
        // Adds a test class whose assertion expects 4 but gets 2 + 3 = 5, so the test task fails.
        Files.writeString(dir.resolve("src/test/java/com/example/FailingTest.java"),
            "package com.example;\nclass FailingTest {\n    @org.junit.jupiter.api.Test\n    void fails() {\n        org.junit.jupiter.api.Assertions.assertEquals(4, 2 + 3);\n    }\n}\n");

        assertEquals(1, run());

        assertTrue(SampleBuilds.output().contains("There were failing tests"), SampleBuilds.output());
        // Passing classes still get their reports even though the task failed.
        assertTrue(report("AdditionTest").contains("tests=\"2\" skipped=\"0\" failures=\"0\""), report("AdditionTest"));
        assertTrue(report("OutputTest").contains("<system-out><![CDATA[output of a sample test"), report("OutputTest"));
        // In the XML the angle brackets of the assertion message are escaped as &lt; and &gt;.
        assertTrue(report("FailingTest").contains("<failure message=\"org.opentest4j.AssertionFailedError: expected: &lt;4&gt; but was: &lt;5&gt;\""), report("FailingTest"));
    }

    @org.junit.jupiter.api.Test
    void aBadExtensionValueStopsTheTaskWithItsMessage() throws Exception {
        // A negative executor count makes the build fail with the validation message.
        edit("maxLocalExecutors = 2", "maxLocalExecutors = -1");

        assertEquals(1, run());

        assertTrue(SampleBuilds.output().contains("maxLocalExecutors has to be greater than or equal to 0 but was -1"), SampleBuilds.output());
    }

    @org.junit.jupiter.api.Test
    void theLegacyExtensionsOfTheTaskSetItsSettingsAndTheirUseIsReportedAsDeprecated() throws Exception {
        // Inserts a legacy distribution block, again with -1, just after the two closing braces
        // that follow maxLocalExecutors = 2.
        edit("maxLocalExecutors = 2\n        }\n    }", "maxLocalExecutors = 2\n        }\n    }\n    distribution { maxLocalExecutors = -1 }");

        assertEquals(1, run());
        assertTrue(SampleBuilds.output().contains("maxLocalExecutors has to be greater than or equal to 0 but was -1"), SampleBuilds.output());
        assertTrue(SampleBuilds.output().contains("The \"distribution.maxLocalExecutors\" API has been deprecated; use \"develocity.testDistribution.maxLocalExecutors\" instead"),
            SampleBuilds.output());

        // Replacing the bad block with predictiveSelection lets the build pass and creates the
        // test task's discovery cache folder.
        edit("distribution { maxLocalExecutors = -1 }", "predictiveSelection { enabled = true }");
        assertEquals(0, run());
        assertTrue(Files.isDirectory(dir.resolve("build/test-discovery-cache/test")));
    }

    @org.junit.jupiter.api.Test
    void aTaskThatDoesNotUseJUnitPlatformRunsWithItsRegularExecuterWhenItMayFallBack() throws Exception {
        // Using JUnit 4 instead of the JUnit Platform leaves a prerequisite missing, and the
        // fallback flag below lets the task run normally anyway.
        edit("useJUnitPlatform()", "useJUnit()");
        edit("maxLocalExecutors = 2", "maxLocalExecutors = 2\nfallbackToRegularExecutionOnMissingPrerequisites = true");
        // The build is only configured here, so the executer can be replaced before any task runs.
        ExampleBuild build = SampleBuilds.configure(dir, "rootProject.name = 'sample'", "test");
        List<JvmTestExecutionSpec> regularRuns = new ArrayList<>();
        // setAccessible lets the declared method be called whatever its access. The replacement
        // only records the spec it is given and runs no tests.
        Method setTestExecuter = Test.class.getDeclaredMethod("setTestExecuter", TestExecuter.class);
        setTestExecuter.setAccessible(true);
        setTestExecuter.invoke(build.project.getTasks().getByName("test"), new TestExecuter<JvmTestExecutionSpec>() {
            @Override
            public void execute(JvmTestExecutionSpec spec, TestResultProcessor processor) {
                regularRuns.add(spec);
            }

            @Override
            public void stopNow() {
            }
        });
        build.runTasks();

        assertEquals(0, build.finish(), SampleBuilds.output());
        // Exactly one recorded run shows that the task fell back to its regular executer.
        assertEquals(1, regularRuns.size());
        assertTrue(SampleBuilds.output().contains("Test Distribution only supports JUnit Platform, falling back to regular test execution"), SampleBuilds.output());
    }

    @org.junit.jupiter.api.Test
    void theDiscoveryResultsCacheIsUsedOnTheSecondRun() throws Exception {
        // The replacement closes the block early and opens a predictiveTestSelection block, which
        // the original closing brace then ends.
        edit("maxLocalExecutors = 2", "maxLocalExecutors = 2 }\npredictiveTestSelection { enabled = true");
        assertEquals(0, run());
        Path cacheFile;
        // The first run leaves a discovery cache file for the test task, and the first one listed
        // is used.
        try (Stream<Path> files = Files.list(dir.resolve("build/test-discovery-cache/test"))) {
            cacheFile = files.findFirst().orElseThrow();
        }
        DiscoveryResultsMessage cached;
        try (InputStream in = Files.newInputStream(cacheFile)) {
            cached = (DiscoveryResultsMessage) MessageCodec.getInstance().newReader(in).read();
        }
        // Keeps only the plans whose first test id ends with AdditionTest; the must-run tests are
        // carried over unchanged.
        List<TestPlan> additionOnly = cached.getTestPlans().stream().filter(plan -> plan.getTestIds().get(0).getLastSegment().endsWith("AdditionTest")).collect(Collectors.toList());
        try (OutputStream out = Files.newOutputStream(cacheFile)) {
            // Overwrites the cache, so the second run takes its test plans from this reduced file.
            MessageCodec.getInstance().newWriter(out).write(DiscoveryResultsMessage.create(additionOnly, cached.getMustRunTests()));
        }

        assertEquals(0, run());

        try (Stream<Path> reports = Files.list(dir.resolve("build/test-results/test"))) {
            // Only the AdditionTest report appears, which shows the second run used the reduced
            // cache.
            assertEquals(List.of("TEST-com.example.AdditionTest.xml"), reports.map(report -> report.getFileName().toString()).filter(name -> name.endsWith(".xml")).collect(Collectors.toList()));
        }
    }

    @org.junit.jupiter.api.Test
    void theChromeTraceIsWrittenWhenTurnedOn() throws Exception {
        try {
            // The -D argument becomes a JVM-wide system property in ExampleBuild.configure, so it
            // is cleared in finally for later tests in the same JVM.
            assertEquals(0, run("-Ddevelocity.internal.testdistribution.writeTraceFile=true"));
        } finally {
            System.clearProperty("develocity.internal.testdistribution.writeTraceFile");
        }

        JsonNode trace = new ObjectMapper().readTree(dir.resolve("build/test-results/test/trace.json").toFile());
        // The trace is a JSON array of events; each is reduced to its name and 'ph' field, for
        // example 'Session #1 B'.
        List<String> events = StreamSupport.stream(trace.spliterator(), false).map(event -> event.path("name").asText() + " " + event.get("ph").asText()).collect(Collectors.toList());
        assertEquals("process_name M", events.get(0));
        assertTrue(events.containsAll(List.of("Session #1 B", "addsNumbers() B")), events.toString());
    }

    @org.junit.jupiter.api.Test
    void jacocoOutputOfTheSessionsIsMerged() throws Exception {
        // Applying jacoco after java adds coverage recording to the test task.
        edit("apply plugin: 'java'", "apply plugin: 'java'\napply plugin: 'jacoco'");

        assertEquals(0, run());

        ExecFileLoader loader = new ExecFileLoader();
        loader.load(dir.resolve("build/jacoco/test.exec").toFile());
        // the sessions of the two executors, merged, and the discovery JVM's, which it adds when it ends after the merge
        assertEquals(3, loader.getSessionInfoStore().getInfos().size());
        // Coverage includes the class under test, named in internal form with slashes.
        assertTrue(loader.getExecutionDataStore().contains("com/example/Calculator"));
    }

    private int run(String... arguments) throws Exception {
        // The given arguments come before the task name; for example run("-Dx=y") passes -Dx=y
        // then test.
        String[] args = Stream.concat(Stream.of(arguments), Stream.of("test")).toArray(String[]::new);
        return SampleBuilds.run(dir, "rootProject.name = 'sample'", args);
    }

    private void edit(String line, String replacement) throws Exception {
        Path buildFile = dir.resolve("build.gradle");
        // String.replace changes every occurrence and leaves the file as it was when the text is
        // absent, so the text must match the sample exactly.
        Files.writeString(buildFile, Files.readString(buildFile).replace(line, replacement));
    }

    private String report(String testClass) throws Exception {
        // Reports are named TEST-<fully qualified class>.xml under build/test-results/test.
        return Files.readString(dir.resolve("build/test-results/test/TEST-com.example." + testClass + ".xml"));
    }
}
