/*
 * Tests a session that runs tests and reruns failures in later rounds, as a RetryConfig says. The
 * factory given to RetryingSession builds fake JVM sessions, numbered through jvms. Each execute
 * records "run <ids> in <jvm>", takes each test's status from the script for the current round,
 * and sends a response and a result message per test. It returns a TestResultMessage listing the
 * failed tests that are retryable. The handler passed to session.execute records each result the
 * session passes on as "<id> <status>", so reported interleaves the rounds with what the session
 * reported.
 */
package com.torronix.enterprise.testdistribution.launcher;

import com.torronix.enterprise.testdistribution.launcher.protocol.message.DiscoverTestsCommand;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.ExecuteTestsCommand;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.FailureInfo;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.LauncherMessage;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.ProxyRequestMessage;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.ProxyResponseMessage;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.RetryConfig;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestFailure;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestId;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestInfo;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestResult;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestResultMessage;
import org.junit.jupiter.api.Test;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Consumer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The rounds of a session, over test JVMs whose tests end as a script says.
 */
class RetryingSessionTest {

    /**
     * Parent id given to each TestInfo the fake JVMs send.
     */
    private static final TestId CLASS = TestId.create("[class:FooTest]");
    private static final TestId FLAKY = TestId.create("[class:FooTest]/[method:flaky()]");
    private static final TestId FAILING = TestId.create("[class:FooTest]/[method:failing()]");

    private final List<String> reported = new ArrayList<>();
    /**
     * Number of fake JVMs created in the current run; a rerun in a new JVM shows up as "in 2".
     */
    private int jvms;

    @Test
    void aFailedTestRunsAgainReportedAbortedUntilItPassesInTheSameJvmOrInANewOne() throws Exception {
        // maxRetries 2, maxFailures 0, same JVM: the round-one failure is passed on as ABORTED,
        // the test reruns in JVM 1 and passes, so the result passes with one retry.
        TestResultMessage result = run(retry(2, 0, true, false), Set.of(), (round, test) -> round == 1 ? TestResult.Status.FAILED : TestResult.Status.SUCCESSFUL);

        assertEquals(List.of("run [[class:FooTest]/[method:flaky()]] in 1", "[class:FooTest]/[method:flaky()] ABORTED",
            "run [[class:FooTest]/[method:flaky()]] in 1", "[class:FooTest]/[method:flaky()] SUCCESSFUL"), reported);
        assertTrue(result.isPassed());
        assertEquals(1, result.getRetries());

        reported.clear();
        // The same script without retryInSameJvm: the rerun, which is the third entry, happens in
        // JVM 2.
        run(retry(2, 0, false, false), Set.of(), (round, test) -> round == 1 ? TestResult.Status.FAILED : TestResult.Status.SUCCESSFUL);
        assertEquals("run [[class:FooTest]/[method:flaky()]] in 2", reported.get(2));
    }

    @Test
    void withMoreFailuresThanMaxFailuresOrAFailureTheFilterLeavesOutTheFailuresStay() throws Exception {
        // maxFailures 1 with two failing tests: no rerun happens and both failures are passed on
        // as FAILED.
        TestResultMessage result = run(retry(2, 1, true, false), Set.of(), (round, test) -> TestResult.Status.FAILED, FLAKY, FAILING);

        assertEquals(List.of("run [[class:FooTest]/[method:flaky()], [class:FooTest]/[method:failing()]] in 1",
            "[class:FooTest]/[method:flaky()] FAILED", "[class:FooTest]/[method:failing()] FAILED"), reported);
        assertFalse(result.isPassed());

        reported.clear();
        // FAILING is kept out of the fake's failed list, so only FLAKY is aborted and rerun;
        // FAILING stays FAILED and the whole result fails.
        result = run(retry(2, 0, true, false), Set.of(FAILING), (round, test) -> test.equals(FAILING) || round == 1 ? TestResult.Status.FAILED : TestResult.Status.SUCCESSFUL, FLAKY, FAILING);

        assertEquals(List.of("run [[class:FooTest]/[method:flaky()], [class:FooTest]/[method:failing()]] in 1",
            "[class:FooTest]/[method:flaky()] ABORTED", "[class:FooTest]/[method:failing()] FAILED",
            "run [[class:FooTest]/[method:flaky()]] in 1", "[class:FooTest]/[method:flaky()] SUCCESSFUL"), reported);
        assertFalse(result.isPassed());
    }

    @Test
    void aTestSkippedWhenItRunsAgainKeepsItsFailureOnlyWithFailOnSkippedAfterRetry() throws Exception {
        // Fails in round 1 and is skipped in every later round.
        BiFunction<Integer, TestId, TestResult.Status> failsThenSkipped = (round, test) -> round == 1 ? TestResult.Status.FAILED : TestResult.Status.SKIPPED;

        TestResultMessage result = run(retry(2, 0, true, true), Set.of(), failsThenSkipped);
        // With failOnSkippedAfterRetry, the skipped rerun (the fourth entry) is passed on as
        // FAILED and the result fails.
        assertEquals("[class:FooTest]/[method:flaky()] FAILED", reported.get(3));
        assertFalse(result.isPassed());

        reported.clear();
        result = run(retry(2, 0, true, false), Set.of(), failsThenSkipped);
        // Without that setting, the rerun stays SKIPPED and the result passes.
        assertEquals("[class:FooTest]/[method:flaky()] SKIPPED", reported.get(3));
        assertTrue(result.isPassed());
    }

    private static RetryConfig retry(int maxRetries, int maxFailures, boolean retryInSameJvm, boolean failOnSkippedAfterRetry) {
        Set<String> none = Collections.emptySet();
        // All six sets are empty, so only the four arguments of retry differ between the tests.
        return RetryConfig.normalized(maxRetries, maxFailures, retryInSameJvm, none, none, none, none, none, none, failOnSkippedAfterRetry);
    }

    /**
     * Runs the tests (FLAKY by default) in a session whose JVMs end them as the outcome says for
     * the round; tests other than the given ones may run again.
     */
    private TestResultMessage run(RetryConfig retryConfig, Set<TestId> notRetryable, BiFunction<Integer, TestId, TestResult.Status> outcome, TestId... tests) throws Exception {
        jvms = 0;
        // Counts execute calls across all fake JVMs of a run, so a rerun in a new JVM still sees
        // round 2; it is an array so the lambda can change it.
        int[] rounds = {0};
        RetryingSession session = new RetryingSession(() -> {
            int jvm = ++jvms;
            return new TestLauncher.Session() {
                @Override
                public DiscoveryResult discover(DiscoverTestsCommand command) {
                    // These tests only use execute.
                    throw new UnsupportedOperationException();
                }

                @Override
                public LauncherMessage execute(ExecuteTestsCommand command, Consumer<LauncherMessage> handler) {
                    reported.add("run " + command.getTestIds() + " in " + jvm);
                    int round = ++rounds[0];
                    List<TestId> failed = new ArrayList<>();
                    for (TestId test : command.getTestIds()) {
                        TestResult.Status status = outcome.apply(round, test);
                        // Each test is announced with a response message before its result is
                        // sent.
                        handler.accept(ProxyResponseMessage.create(Instant.now(), test, TestInfo.create(CLASS, TestInfo.Type.TEST, test.getLastSegment(), test.getLastSegment()), 1));
                        // Only FAILED results carry a failure, and its message names the round.
                        handler.accept(ProxyRequestMessage.create(Instant.now(), test, status == TestResult.Status.FAILED
                            ? TestResult.create(status, TestFailure.of(FailureInfo.from(new AssertionError("round " + round)))) : TestResult.create(status)));
                        if (status == TestResult.Status.FAILED && !notRetryable.contains(test)) {
                            failed.add(test);
                        }
                    }
                    // Passed only when no retryable test failed.
                    return TestResultMessage.create(failed.isEmpty(), 0, failed, failed);
                }

                @Override
                public void close() {
                }
            };
        });
        // When no tests are given, FLAKY alone is run.
        LauncherMessage end = session.execute(ExecuteTestsCommand.create(null, tests.length == 0 ? List.of(FLAKY) : List.of(tests), retryConfig),
            message -> {
                // Records only result messages, as id and status.
                if (message instanceof ProxyRequestMessage) {
                    reported.add(((ProxyRequestMessage) message).getTestId().getValue() + " " + ((ProxyRequestMessage) message).getTestResult().getStatus());
                }
            });
        session.close();
        return (TestResultMessage) end;
    }
}
