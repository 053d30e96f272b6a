/*
 * Checks that failed tests of the sample run again under the test retry settings: in local
 * executors, on a broker's agent, and with test distribution removed, where an in-process executer
 * replaces Gradle's test executer. A generated FlakyTest class fails only on its first execution
 * by leaving a marker file behind, so a retry passes unless the test adds a statement for later
 * runs. Each test edits build.gradle through edit, which checks that the text it replaces is
 * there, runs the test task and reads FlakyTest's XML report back through outcomes as name and
 * outcome pairs. The executer hands JUnit Platform events to Reporter, which turns them into
 * Gradle's suite, class and method descriptors.
 */
package com.torronix.enterprise.gradleplugin.testacceleration.internal.retry;

import com.torronix.example.ExampleBuild;
import com.torronix.example.SampleBuilds;
import com.torronix.stubs.distribution.DistributionBrokerStandIn;
import org.gradle.api.internal.tasks.testing.DefaultTestClassDescriptor;
import org.gradle.api.internal.tasks.testing.DefaultTestMethodDescriptor;
import org.gradle.api.internal.tasks.testing.DefaultTestSuiteDescriptor;
import org.gradle.api.internal.tasks.testing.JvmTestExecutionSpec;
import org.gradle.api.internal.tasks.testing.TestCompleteEvent;
import org.gradle.api.internal.tasks.testing.TestExecuter;
import org.gradle.api.internal.tasks.testing.TestResultProcessor;
import org.gradle.api.internal.tasks.testing.TestStartEvent;
import org.gradle.api.internal.tasks.testing.filter.DefaultTestFilter;
import org.gradle.api.internal.tasks.testing.filter.TestSelectionMatcher;
import org.gradle.api.tasks.testing.Test;
import org.gradle.api.tasks.testing.TestFailure;
import org.gradle.api.tasks.testing.TestResult;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;
import org.junit.platform.engine.FilterResult;
import org.junit.platform.engine.TestExecutionResult;
import org.junit.platform.engine.discovery.DiscoverySelectors;
import org.junit.platform.engine.support.descriptor.ClassSource;
import org.junit.platform.engine.support.descriptor.MethodSource;
import org.junit.platform.launcher.PostDiscoveryFilter;
import org.junit.platform.launcher.TestExecutionListener;
import org.junit.platform.launcher.TestIdentifier;
import org.junit.platform.launcher.core.LauncherDiscoveryRequestBuilder;
import org.junit.platform.launcher.core.LauncherFactory;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Failed tests of the sample run again, through test acceleration and without it, as the example
 * runs the sample.
 */
class TestRetryTest {

    @TempDir
    Path dir;

    /**
     * A further test for FlakyTest that fails on every run, since 2 + 3 is not 4.
     */
    private static final String FAILING_TEST = "    @org.junit.jupiter.api.Test\n    void failing() {\n        org.junit.jupiter.api.Assertions.assertEquals(4, 2 + 3);\n    }\n";

    @BeforeEach
    void copySample() throws Exception {
        // Every test gets a fresh copy of the sample in its own temporary directory, so the marker
        // file and build.gradle edits do not carry over between tests.
        SampleBuilds.clearOutput();
        SampleBuilds.copySample(dir);
    }

    /**
     * Adds a test class whose test {@code flaky()} fails on its first run only and runs the given
     * statement on later runs, and that has the given further tests.
     */
    private void addFlakyTest(String onLaterRuns, String moreTests) throws Exception {
        // The marker is the file flaky-ran in the temporary directory, with backslashes doubled so
        // a Windows path stays a valid Java string literal. The first execution creates it and
        // fails; every later one, in this build or the next, finds it and runs onLaterRuns,
        // passing unless that statement fails or aborts.
        Files.writeString(dir.resolve("src/test/java/com/example/FlakyTest.java"), "package com.example;\nclass FlakyTest {\n    @org.junit.jupiter.api.Test\n    void flaky() throws Exception {\n"
            + "        java.nio.file.Path marker = java.nio.file.Paths.get(\"" + dir.resolve("flaky-ran").toString().replace("\\", "\\\\") + "\");\n"
            + "        if (!java.nio.file.Files.exists(marker)) {\n            java.nio.file.Files.createFile(marker);\n            org.junit.jupiter.api.Assertions.fail(\"first run\");\n        }\n"
            + onLaterRuns + "    }\n" + moreTests + "}\n");
    }

    @org.junit.jupiter.api.Test
    void aTestThatFailsOnceRunsAgainInTheExecutorsAndTheTaskPasses() throws Exception {
        addFlakyTest("", "");
        // retry("") adds a testRetry block with maxRetries = 2 and nothing else.
        retry("");

        assertEquals(0, SampleBuilds.run(dir, "rootProject.name = 'sample'", "test"), SampleBuilds.output());

        // The report lists flaky() twice: the failed first execution as skipped and the retry as
        // passed, which lets the task pass.
        assertEquals(List.of("flaky() skipped", "flaky() passed"), outcomes());
    }

    @org.junit.jupiter.api.Test
    void aTestThatFailsOnceRunsAgainOnTheAgentsOfTheBroker() throws Exception {
        addFlakyTest("", "");
        // No local executors, and a retry limit of two added after the testDistribution block.
        edit("maxLocalExecutors = 2\n        }", "maxLocalExecutors = 0\n        }\n        testRetry { maxRetries = 2 }");
        // The sample reads its remote executor count from a system property defaulting to 0; this
        // puts a fixed 2 in its place.
        edit("Integer.getInteger('maxRemoteExecutors', 0)", "2");

        // A broker with a single agent, closed by the try block once the build ends.
        try (DistributionBrokerStandIn broker = new DistributionBrokerStandIn(dir.resolve("broker"), 0, null, List.of(DistributionBrokerStandIn.localCapabilities()))) {
            assertEquals(0, SampleBuilds.run(dir, "rootProject.name = 'sample'\ndevelocity { server = '" + broker.url() + "' }", "test"), SampleBuilds.output());
        }

        assertEquals(List.of("flaky() skipped", "flaky() passed"), outcomes());
    }

    @org.junit.jupiter.api.Test
    void aFailedTestOfAClassThatTheFilterExcludesDoesNotRunAgainAndFailsTheTask() throws Exception {
        addFlakyTest("", "");
        // The retry filter excludes FlakyTest, so its one failure stands and the build returns 1.
        retry("filter.excludeClasses = ['com.example.FlakyTest']");

        assertEquals(1, SampleBuilds.run(dir, "rootProject.name = 'sample'", "test"));

        assertEquals(List.of("flaky() failed"), outcomes());
    }

    @org.junit.jupiter.api.Test
    void aFailedTestOfAClassRetryClassRunsAgainWithTheWholeClass() throws Exception {
        addFlakyTest("", "    @org.junit.jupiter.api.Test\n    void other() {\n    }\n");
        // With FlakyTest under class retry the whole class runs again, so other() also appears
        // twice; sorting makes the check independent of the order the report lists them in.
        retry("classRetry.includeClasses = ['com.example.FlakyTest']");

        assertEquals(0, SampleBuilds.run(dir, "rootProject.name = 'sample'", "test"), SampleBuilds.output());

        assertEquals(List.of("flaky() passed", "flaky() skipped", "other() passed", "other() passed"), outcomes().stream().sorted().collect(Collectors.toList()));
    }

    @org.junit.jupiter.api.Test
    void aFailedTestOfAClassWhoseAnnotationIsMetaAnnotatedWithAClassRetryAnnotationRunsAgainWithTheWholeClass() throws Exception {
        // Flaky carries JUnit's @Tag and runtime retention, so a class annotated @Flaky is
        // meta-annotated with Tag, the annotation class that classRetry names below.
        Files.writeString(dir.resolve("src/test/java/com/example/Flaky.java"), "package com.example;\n@org.junit.jupiter.api.Tag(\"flaky\")\n"
            + "@java.lang.annotation.Retention(java.lang.annotation.RetentionPolicy.RUNTIME)\n@interface Flaky {\n}\n");
        addFlakyTest("", "    @org.junit.jupiter.api.Test\n    void other() {\n    }\n");
        Path flakyTest = dir.resolve("src/test/java/com/example/FlakyTest.java");
        // Puts @Flaky on the class declaration of FlakyTest.
        Files.writeString(flakyTest, Files.readString(flakyTest).replace("class FlakyTest", "@Flaky\nclass FlakyTest"));
        retry("classRetry.includeAnnotationClasses = ['org.junit.jupiter.api.Tag']");

        assertEquals(0, SampleBuilds.run(dir, "rootProject.name = 'sample'", "test"), SampleBuilds.output());

        assertEquals(List.of("flaky() passed", "flaky() skipped", "other() passed", "other() passed"), outcomes().stream().sorted().collect(Collectors.toList()));
    }

    @org.junit.jupiter.api.Test
    void aTestSkippedWhenItRunsAgainFailsTheTaskOnlyWithFailOnSkippedAfterRetry() throws Exception {
        // Later runs abort through assumeTrue(false), so the retry ends skipped rather than
        // passed.
        addFlakyTest("        org.junit.jupiter.api.Assumptions.assumeTrue(false);\n", "");
        retry("failOnSkippedAfterRetry = true");

        // With failOnSkippedAfterRetry the skipped retry is reported as failed and the build
        // returns 1.
        assertEquals(1, SampleBuilds.run(dir, "rootProject.name = 'sample'", "test"));
        assertEquals(List.of("flaky() skipped", "flaky() failed"), outcomes());

        // Deleting the marker makes the first execution of the next build fail again.
        Files.delete(dir.resolve("flaky-ran"));
        edit("failOnSkippedAfterRetry = true", "failOnSkippedAfterRetry = false");
        assertEquals(0, SampleBuilds.run(dir, "rootProject.name = 'sample'", "test"), SampleBuilds.output());
        // With the setting off, the retry stays skipped and the build passes.
        assertEquals(List.of("flaky() skipped", "flaky() skipped"), outcomes());
    }

    @org.junit.jupiter.api.Test
    void aTestThatFailsOnceRunsAgainWithoutAccelerationAndTheTaskPasses() throws Exception {
        addFlakyTest("", "");
        // The distribution block is removed and a retry block takes its place; the build then runs
        // through runInProcess.
        withoutAcceleration("retry { maxRetries = 2 }");

        assertEquals(0, runInProcess(), SampleBuilds.output());

        assertEquals(List.of("flaky() skipped", "flaky() passed"), outcomes());
    }

    @org.junit.jupiter.api.Test
    void withMoreFailuresThanMaxFailuresNoTestRunsAgainInTheExecutors() throws Exception {
        addFlakyTest("", FAILING_TEST);
        // maxFailures = 1 with two failing tests in the first run means no retries at all: each
        // test appears once, failed, and the build returns 1.
        retry("maxFailures = 1");

        assertEquals(1, SampleBuilds.run(dir, "rootProject.name = 'sample'", "test"));

        assertTrue(SampleBuilds.output().contains("There were failing tests"), SampleBuilds.output());
        assertEquals(List.of("failing() failed", "flaky() failed"), outcomes().stream().sorted().collect(Collectors.toList()));
    }

    @org.junit.jupiter.api.Test
    void withMoreFailuresThanMaxFailuresNoTestRunsAgainWithoutAcceleration() throws Exception {
        addFlakyTest("", FAILING_TEST);
        // The same limit without test distribution; here the report shows both tests as skipped
        // and the output names FlakyTest as not retried.
        withoutAcceleration("develocity { testRetry { maxRetries = 2; maxFailures = 1 } }");

        assertEquals(1, runInProcess());

        assertTrue(SampleBuilds.output().contains("There were failing tests that were not retried: com.example.FlakyTest."), SampleBuilds.output());
        assertEquals(List.of("failing() skipped", "flaky() skipped"), outcomes().stream().sorted().collect(Collectors.toList()));
    }

    /**
     * Retries twice in the executors, with the given setting.
     */
    private void retry(String setting) throws Exception {
        // Inserts testRetry right after the closing brace of the testDistribution block;
        // retry("maxFailures = 1") gives testRetry { maxRetries = 2; maxFailures = 1 }.
        edit("maxLocalExecutors = 2\n        }", "maxLocalExecutors = 2\n        }\n        testRetry { maxRetries = 2; " + setting + " }");
    }

    private void withoutAcceleration(String retry) throws Exception {
        // Replaces the sample's whole enclosing block, testDistribution included, with the given
        // text, so that text must configure retry on its own.
        edit("develocity {\n        testDistribution {\n            enabled = true\n"
            + "            // remote executors only when asked for: -DmaxRemoteExecutors=2 with -Dserver=<test distribution broker>\n"
            + "            maxRemoteExecutors = Integer.getInteger('maxRemoteExecutors', 0)\n"
            + "            maxLocalExecutors = 2\n        }\n    }", retry);
    }

    private void edit(String text, String replacement) throws Exception {
        Path buildFile = dir.resolve("build.gradle");
        String content = Files.readString(buildFile);
        // Failing here, with the file's content as message, shows that the sample no longer holds
        // the expected text, instead of letting the edit do nothing.
        assertTrue(content.contains(text), content);
        Files.writeString(buildFile, content.replace(text, replacement));
    }

    /**
     * Runs the sample's tests with the executer of this test in place of Gradle's, whose test
     * worker cannot run in this host.
     */
    private int runInProcess() throws Exception {
        ExampleBuild build = SampleBuilds.configure(dir, "rootProject.name = 'sample'", "test");
        // setTestExecuter is not public on Gradle's Test task, so it is reached through reflection
        // before the tasks run; finish gives the build's exit value.
        Method setTestExecuter = Test.class.getDeclaredMethod("setTestExecuter", TestExecuter.class);
        setTestExecuter.setAccessible(true);
        setTestExecuter.invoke(build.project.getTasks().getByName("test"), new InProcessTestExecuter());
        build.runTasks();
        return build.finish();
    }

    /**
     * The results of FlakyTest's tests in the order of the report, as "name outcome".
     */
    private List<String> outcomes() throws Exception {
        // Only FlakyTest's report is read; the sample's other classes play no part in the
        // outcomes.
        String report = Files.readString(dir.resolve("build/test-results/test/TEST-com.example.FlakyTest.xml"));
        List<String> outcomes = new ArrayList<>();
        // The text before the first <testcase does not start with name= and is skipped; each other
        // part starts with that test's attributes.
        for (String testCase : report.split("<testcase ")) {
            if (testCase.startsWith("name=")) {
                // 'name="' is six characters, so for name="flaky()" classname=... the name runs
                // from index 6 to the next quote, giving flaky().
                String name = testCase.substring(6, testCase.indexOf('"', 6));
                // <skipped/> is checked before <failure, and a part with neither counts as passed.
                outcomes.add(name + (testCase.contains("<skipped/>") ? " skipped" : testCase.contains("<failure ") ? " failed" : " passed"));
            }
        }
        return outcomes;
    }

    /**
     * Runs the JUnit Platform tests of a spec in this JVM, with the spec's filter, and reports them
     * as Gradle's executer does: classes under the root, tests under their class.
     */
    private static final class InProcessTestExecuter implements TestExecuter<JvmTestExecutionSpec> {

        @Override
        public void execute(JvmTestExecutionSpec spec, TestResultProcessor processor) {
            try {
                // The filter of the spec's framework is read from its private field named filter,
                // and its spec becomes the matcher used for method-level tests below.
                Field filterField = spec.getTestFramework().getClass().getDeclaredField("filter");
                filterField.setAccessible(true);
                TestSelectionMatcher matcher = new TestSelectionMatcher(((DefaultTestFilter) filterField.get(spec.getTestFramework())).toSpec());
                // Each classpath entry becomes a URL of a class loader whose parent is this
                // class's loader, so the sample's test classes and their dependencies load from
                // the spec's classpath.
                List<URL> urls = new ArrayList<>();
                for (File file : spec.getClasspath()) {
                    urls.add(file.toURI().toURL());
                }
                // The thread's context loader is swapped for that loader while JUnit runs and put
                // back in the finally block, even when the launch throws.
                ClassLoader previous = Thread.currentThread().getContextClassLoader();
                try (URLClassLoader loader = new URLClassLoader(urls.toArray(new URL[0]), getClass().getClassLoader())) {
                    Thread.currentThread().setContextClassLoader(loader);
                    // The root suite is started first with id "root", the id Reporter gives to
                    // classes whose parent is the engine, and completed after the launch.
                    processor.started(new DefaultTestSuiteDescriptor("root", "Gradle Test Run :test"), new TestStartEvent(System.currentTimeMillis()));
                    // Discovery scans every test classes directory as a classpath root; the
                    // post-discovery filter keeps a test with a method source only if the matcher
                    // accepts its class and method, and keeps engines and classes, which have
                    // none.
                    LauncherFactory.create().execute(LauncherDiscoveryRequestBuilder.request()
                        .selectors(DiscoverySelectors.selectClasspathRoots(StreamSupport.stream(spec.getTestClassesDirs().spliterator(), false).map(File::toPath).collect(Collectors.toSet())))
                        .filters((PostDiscoveryFilter) test -> FilterResult.includedIf(test.getSource().filter(MethodSource.class::isInstance).map(MethodSource.class::cast)
                            .map(method -> matcher.matchesTest(method.getClassName(), method.getMethodName())).orElse(true)))
                        .build(), new Reporter(processor));
                    processor.completed("root", new TestCompleteEvent(System.currentTimeMillis()));
                } finally {
                    Thread.currentThread().setContextClassLoader(previous);
                }
            } catch (ReflectiveOperationException | java.io.IOException e) {
                // Reflection and I/O failures are rethrown unchecked, since execute declares no
                // checked exceptions.
                throw new IllegalStateException(e);
            }
        }

        /**
         * Nothing to stop: execute runs the tests on the calling thread and returns when they are
         * done.
         */
        @Override
        public void stopNow() {
        }
    }

    /**
     * Forwards JUnit Platform execution events to Gradle's result processor, keyed by each test's
     * unique id; the engine itself is left out, so its children hang off the root suite.
     */
    private static final class Reporter implements TestExecutionListener {

        private final TestResultProcessor processor;

        Reporter(TestResultProcessor processor) {
            this.processor = processor;
        }

        @Override
        public void executionStarted(TestIdentifier test) {
            // The engine is the only node without a parent, and the root suite already stands for
            // it.
            String parent = test.getParentId().orElse(null);
            if (parent == null) {
                return;
            }
            // JUnit unique ids join segments with '/', so a parent id without one, such as
            // [engine:junit-jupiter], is the engine and its children attach to root; a class
            // parent such as [engine:junit-jupiter]/[class:com.example.FlakyTest] is used as it
            // is.
            Object parentId = parent.indexOf('/') < 0 ? "root" : parent;
            // A method source marks a test method, reported with its class name and legacy
            // reporting name, such as flaky(); any other node is taken to have a class source.
            if (test.getSource().orElse(null) instanceof MethodSource) {
                processor.started(new DefaultTestMethodDescriptor(test.getUniqueId(), ((MethodSource) test.getSource().get()).getClassName(), test.getLegacyReportingName()),
                    new TestStartEvent(System.currentTimeMillis(), parentId));
            } else {
                processor.started(new DefaultTestClassDescriptor(test.getUniqueId(), ((ClassSource) test.getSource().get()).getClassName()), new TestStartEvent(System.currentTimeMillis(), parentId));
            }
        }

        @Override
        public void executionFinished(TestIdentifier test, TestExecutionResult result) {
            // Skips the engine, matching executionStarted.
            if (test.getParentId().isPresent()) {
                // The failure is sent before completion, so the processor has it when the test
                // ends.
                result.getThrowable().ifPresent(failure -> processor.failure(test.getUniqueId(), TestFailure.fromTestFrameworkFailure(failure)));
                // SUCCESSFUL maps to SUCCESS, and every other status, aborted included, to
                // FAILURE.
                processor.completed(test.getUniqueId(), new TestCompleteEvent(System.currentTimeMillis(),
                    result.getStatus() == TestExecutionResult.Status.SUCCESSFUL ? TestResult.ResultType.SUCCESS : TestResult.ResultType.FAILURE));
            }
        }
    }
}
