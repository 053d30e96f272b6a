/*
 * Runs the retry executer against a scripted delegate that plays a fixed list of rounds, one map
 * of test name to result per call. It records the include patterns each round was given and every
 * event passed on to the outer processor. The tests check how many rounds run, how later rounds
 * are folded under the first round's root, how earlier failures are reported, and when leftover
 * failures fail the task afterwards.
 */
package com.torronix.scan.plugin.internal.dep.org.gradle.testretry.internal.executer;

import com.torronix.develocity.agent.gradle.test.TestRetryConfiguration;
import org.gradle.api.Action;
import org.gradle.api.GradleException;
import org.gradle.api.internal.tasks.testing.DefaultTestMethodDescriptor;
import org.gradle.api.internal.tasks.testing.DefaultTestSuiteDescriptor;
import org.gradle.api.internal.tasks.testing.JvmTestExecutionSpec;
import org.gradle.api.internal.tasks.testing.TestCompleteEvent;
import org.gradle.api.internal.tasks.testing.TestDescriptorInternal;
import org.gradle.api.internal.tasks.testing.TestExecuter;
import org.gradle.api.internal.tasks.testing.TestFramework;
import org.gradle.api.internal.tasks.testing.TestResultProcessor;
import org.gradle.api.internal.tasks.testing.TestStartEvent;
import org.gradle.api.internal.tasks.testing.WorkerTestClassProcessorFactory;
import org.gradle.api.internal.tasks.testing.detection.TestFrameworkDetector;
import org.gradle.api.internal.tasks.testing.filter.DefaultTestFilter;
import org.gradle.api.tasks.testing.TestFailure;
import org.gradle.api.tasks.testing.TestFilter;
import org.gradle.api.tasks.testing.TestFrameworkOptions;
import org.gradle.api.tasks.testing.TestOutputEvent;
import org.gradle.api.tasks.testing.TestResult;
import org.gradle.internal.reflect.DirectInstantiator;
import org.gradle.process.internal.worker.WorkerProcessBuilder;
import org.gradle.testfixtures.ProjectBuilder;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import static org.gradle.api.tasks.testing.TestResult.ResultType.FAILURE;
import static org.gradle.api.tasks.testing.TestResult.ResultType.SKIPPED;
import static org.gradle.api.tasks.testing.TestResult.ResultType.SUCCESS;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class RetryTestExecuterTest {

    /**
     * Every started, failure and completed event that the outer processor receives, as text.
     */
    private final List<String> reported = new ArrayList<>();
    /**
     * The include patterns of each round, one entry per delegate call, so the list's size is also
     * the round count.
     */
    private final List<Set<String>> filters = new ArrayList<>();

    @Test
    void aTestFailingInEveryRoundRunsAgainUpToMaxRetriesUnderTheFirstRootAndFailsInTheLast() {
        // With maxRetries 2 there are three rounds, a first run and two retries; a fourth call
        // would make rounds.get(3) throw.
        RetryTestExecuter executer = executer(List.of(Map.of("flaky()", FAILURE), Map.of("flaky()", FAILURE), Map.of("flaky()", FAILURE)), configuration -> { });

        executer.execute(spec(new Framework(Collections.emptySet())), processor());
        executer.failWithNonRetriedTestsIfAny();

        // The first round has no filter, and each retry includes only the failed method.
        assertEquals(List.of(Set.of(), Set.of("com.example.FooTest.flaky"), Set.of("com.example.FooTest.flaky")), filters);
        // root2 and root3 never show: their tests appear under root1, which completes once at the
        // end. Failures before the last round are passed on as SKIPPED without their failure
        // event, and the last one passes through with the delegate's null result.
        assertEquals(List.of("started root1", "started flaky()1 under root1", "completed flaky()1 SKIPPED",
            "started flaky()2 under root1", "completed flaky()2 SKIPPED",
            "started flaky()3 under root1", "failure flaky()3", "completed flaky()3 null", "completed root1"), reported);
    }

    @Test
    void aFailedTestThatTheNextRoundDoesNotRunFailsTheTaskAfterwards() {
        // The delegate ignores the filter, so the second round can leave b out although b failed
        // in round one. a passes there, and that ends the run, since a third call would find no
        // round.
        RetryTestExecuter executer = executer(List.of(Map.of("a()", FAILURE, "b()", FAILURE), Map.of("a()", SUCCESS)), configuration -> { });

        executer.execute(spec(new Framework(Collections.emptySet())), processor());

        // b failed and never ran again, so the check after execution throws and names it.
        GradleException failure = assertThrows(GradleException.class, executer::failWithNonRetriedTestsIfAny);
        assertEquals("There were failing tests that were not retried: com.example.FooTest.b()", failure.getMessage());
    }

    @Test
    void theFilterClassRetryAndFailOnSkippedAfterRetryDecideWhatRunsAgainAndHowItEnds() {
        // Excluding com.example.* from retry makes the failure final at once: only one round runs,
        // and the failure event goes out unchanged.
        executer(List.of(Map.of("flaky()", FAILURE)), configuration -> configuration.getFilter().getExcludeClasses().add("com.example.*"))
            .execute(spec(new Framework(Collections.emptySet())), processor());

        assertEquals(List.of(Set.of()), filters);
        assertEquals(List.of("started root1", "started flaky()1 under root1", "failure flaky()1", "completed flaky()1 null", "completed root1"), reported);

        filters.clear();
        reported.clear();
        executer(List.of(Map.of("flaky()", FAILURE), Map.of("flaky()", SKIPPED)), configuration -> {
            configuration.getClassRetry().getIncludeClasses().add("com.example.FooTest");
            configuration.getFailOnSkippedAfterRetry().set(true);
        }).execute(spec(new Framework(Collections.emptySet())), processor());

        // Class retry widens the retry pattern from the method to the whole class.
        assertEquals(List.of(Set.of(), Set.of("com.example.FooTest.*")), filters);
        // Entries 4 and 5 come after started root1, the start of flaky()1, its SKIPPED completion
        // and the start of flaky()2. With failOnSkippedAfterRetry on, a skip in the last round
        // turns into a failure event and a FAILURE result.
        assertEquals(List.of("failure flaky()2", "completed flaky()2 FAILURE"), reported.subList(4, 6));
    }

    /**
     * Retries twice; each round runs the tests given for it, each ending as given.
     */
    private RetryTestExecuter executer(List<Map<String, TestResult.ResultType>> rounds, Action<TestRetryConfiguration> settings) {
        TestRetryConfiguration configuration = ProjectBuilder.builder().build().getObjects().newInstance(TestRetryConfiguration.class);
        configuration.getMaxRetries().set(2);
        configuration.getMaxFailures().set(0);
        configuration.getFailOnSkippedAfterRetry().set(false);
        // The defaults are set before settings runs, so each test overrides only what it checks.
        settings.execute(configuration);
        TestExecuter<JvmTestExecutionSpec> delegate = new TestExecuter<JvmTestExecutionSpec>() {
            @Override
            public void execute(JvmTestExecutionSpec spec, TestResultProcessor processor) {
                // Records the includes of the framework copy that the executer passed in; the
                // first round gets the original framework with its empty set.
                filters.add(((Framework) spec.getTestFramework()).includes);
                int round = filters.size();
                processor.started(new DefaultTestSuiteDescriptor("root" + round, "Gradle Test Run :test"), new TestStartEvent(0));
                // A TreeMap sorts the round's tests by name, because Map.of has no fixed iteration
                // order.
                for (Map.Entry<String, TestResult.ResultType> test : new TreeMap<>(rounds.get(round - 1)).entrySet()) {
                    // Appending the round number gives each run its own id, such as flaky()2 in
                    // round two.
                    String id = test.getKey() + round;
                    processor.started(new DefaultTestMethodDescriptor(id, "com.example.FooTest", test.getKey()), new TestStartEvent(0, "root" + round));
                    if (test.getValue() == FAILURE) {
                        processor.failure(id, TestFailure.fromTestFrameworkFailure(new AssertionError("broken")));
                    }
                    // Only skips carry a result type here; failures and passes end with null, so a
                    // SKIPPED or FAILURE seen for a failed test was set by the executer.
                    processor.completed(id, new TestCompleteEvent(0, test.getValue() == SKIPPED ? SKIPPED : null));
                }
                processor.completed("root" + round, new TestCompleteEvent(0));
            }

            @Override
            public void stopNow() {
            }
        };
        return new RetryTestExecuter(null, configuration, delegate, DirectInstantiator.INSTANCE, null, Collections.emptySet(), Collections.emptySet());
    }

    private static JvmTestExecutionSpec spec(TestFramework framework) {
        return new JvmTestExecutionSpec(framework, Collections.emptySet(), Collections.emptySet(), null, false, null, ":test", null, 0, null, 1, Collections.emptySet(), false);
    }

    private TestResultProcessor processor() {
        return new TestResultProcessor() {
            @Override
            public void started(TestDescriptorInternal test, TestStartEvent event) {
                reported.add("started " + test.getId() + (event.getParentId() == null ? "" : " under " + event.getParentId()));
            }

            @Override
            public void completed(Object testId, TestCompleteEvent event) {
                // Root completions carry no result type in the text.
                reported.add("completed " + testId + (testId.toString().startsWith("root") ? "" : " " + event.getResultType()));
            }

            @Override
            public void output(Object testId, TestOutputEvent event) {
            }

            @Override
            public void failure(Object testId, TestFailure failure) {
                reported.add("failure " + testId);
            }
        };
    }

    /**
     * A test framework that only keeps the tests its filter includes.
     */
    private static final class Framework implements TestFramework {

        private final Set<String> includes;

        Framework(Set<String> includes) {
            this.includes = includes;
        }

        @Override
        public TestFramework copyWithFilters(TestFilter filter) {
            // Retry rounds reach the delegate as copies made with a filter, and each copy keeps
            // only that filter's include patterns.
            return new Framework(((DefaultTestFilter) filter).getIncludePatterns());
        }

        @Override
        public TestFrameworkDetector getDetector() {
            return null;
        }

        @Override
        public TestFrameworkOptions getOptions() {
            return null;
        }

        @Override
        public WorkerTestClassProcessorFactory getProcessorFactory() {
            return null;
        }

        @Override
        public Action<WorkerProcessBuilder> getWorkerConfigurationAction() {
            return null;
        }

        @Override
        public boolean getUseDistributionDependencies() {
            return false;
        }

        @Override
        public void close() {
        }
    }
}
