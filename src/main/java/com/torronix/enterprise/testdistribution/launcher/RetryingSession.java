package com.torronix.enterprise.testdistribution.launcher;

import com.torronix.enterprise.testdistribution.launcher.protocol.message.DiscoverTestsCommand;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.ExecuteTestsCommand;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.LauncherMessage;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.ProxyRequestMessage;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.ProxyResponseMessage;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.RetryConfig;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestExecutionStartedMessage;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestId;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestInfo;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestResult;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestResultMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import javax.annotation.Nullable;

/**
 * A session that runs the failed tests of a partition again, in rounds, as the command's retry
 * settings say: up to {@code maxRetries} rounds, none once more than {@code maxFailures} (if above
 * 0) tests failed in a round, each in the same test JVM or, without {@code retryInSameJvm}, in a new
 * one. Local executors and the agents of remote ones run their partitions through it.
 */
final class RetryingSession implements TestLauncher.Session {

    /**
     * Called for the first JVM and for each round run in a new one.
     */
    private final Fork fork;
    /**
     * Replaced whenever a round runs in a new JVM; close acts on the current one.
     */
    private TestLauncher.Session jvm;

    RetryingSession(Fork fork) throws InterruptedException {
        this.fork = fork;
        // The first JVM starts here, and a failure to start it ends the construction.
        this.jvm = fork.start();
    }

    @Override
    public DiscoveryResult discover(DiscoverTestsCommand command) throws InterruptedException {
        return jvm.discover(command);
    }

    /**
     * Ends with the last round's result, which counts the rounds that ran again and has passed only
     * when every failure of the rounds ran again.
     */
    @Nullable
    @Override
    public LauncherMessage execute(ExecuteTestsCommand command, Consumer<LauncherMessage> handler) throws InterruptedException {
        RetryConfig retryConfig = command.getRetryConfig();
        ExecuteTestsCommand round = command;
        // Empty in the first round, so no earlier failure can be kept there.
        Map<TestId, TestResult> earlierFailures = Collections.emptyMap();
        // Builds up over the rounds: once a round leaves a failure that does not run again, the
        // result is not passed.
        boolean passed = true;
        for (int retries = 0; ; retries++) {
            // Failures may run again only while rounds are left. With maxRetries 0 the first round
            // reports at once, and only round 0 reports the start of the partition.
            Round messages = new Round(retries < retryConfig.getMaxRetries(), retries == 0, earlierFailures, retryConfig.getFailOnSkippedAfterRetry(), handler);
            LauncherMessage end = jvm.execute(round, messages);
            // A null end (the JVM ended) or a failure message ends the run: held messages go out
            // unchanged, and nothing runs again.
            if (!(end instanceof TestResultMessage)) {
                messages.report(Collections.emptySet());
                return end;
            }
            TestResultMessage result = (TestResultMessage) end;
            // Another round needs rounds left, retryable failures, and maxFailures at 0 or below
            // or not passed. With maxFailures 3 and 4 failed tests, nothing runs again.
            boolean retry = messages.retrying && !result.getFailedRetryableTests().isEmpty()
                && (retryConfig.getMaxFailures() <= 0 || messages.failed.size() <= retryConfig.getMaxFailures());
            // The retryable failures run again, not every failed test.
            Set<TestId> runAgain = retry ? result.getFailedRetryableTests() : Collections.emptySet();
            messages.report(runAgain);
            // A failed container, or a failed test that does not run again, fails the partition.
            // If A and B failed and only A is retryable, passed becomes false.
            passed &= !messages.containerFailed && runAgain.containsAll(messages.failed.keySet());
            if (!retry) {
                // retries counts the rounds that ran again: 0 when the first round was the last.
                return TestResultMessage.create(passed, retries, result.getFailedRetryableTests(), result.getRetrySelectors());
            }
            // The round's map is reused; it is not read any more after its report.
            earlierFailures = messages.failed;
            // Only tests that run again keep an earlier failure in the next round.
            earlierFailures.keySet().retainAll(result.getFailedRetryableTests());
            if (!retryConfig.getRetryInSameJvm()) {
                // The old JVM is closed before the new one starts, so two never run for one
                // session.
                jvm.close();
                jvm = fork.start();
            }
            // The next round runs the same inner command, narrowed to the retry selectors, with
            // the same retry settings.
            round = ExecuteTestsCommand.create(command.getCommand(), result.getRetrySelectors(), retryConfig);
        }
    }

    @Override
    public void close() {
        jvm.close();
    }

    /**
     * Starts a test JVM of the session.
     */
    interface Fork {
        TestLauncher.Session start() throws InterruptedException;
    }

    /**
     * The messages of one round. While its failed tests may run again, they wait for the end of
     * the round, so that the tests that then run again are reported as aborted rather than failed.
     * Only the first round reports the start of the partition. A test that failed in the round
     * before and is now skipped keeps its earlier failure when {@code failOnSkippedAfterRetry} says so.
     */
    private static final class Round implements Consumer<LauncherMessage> {

        private final boolean retrying;
        private final boolean first;
        private final Map<TestId, TestResult> earlierFailures;
        private final boolean failOnSkippedAfterRetry;
        private final Consumer<LauncherMessage> handler;
        private final List<LauncherMessage> held = new ArrayList<>();
        private final Set<TestId> tests = new HashSet<>();
        private final Map<TestId, TestResult> failed = new HashMap<>();
        private boolean containerFailed;

        Round(boolean retrying, boolean first, Map<TestId, TestResult> earlierFailures, boolean failOnSkippedAfterRetry, Consumer<LauncherMessage> handler) {
            this.retrying = retrying;
            this.first = first;
            this.earlierFailures = earlierFailures;
            this.failOnSkippedAfterRetry = failOnSkippedAfterRetry;
            this.handler = handler;
        }

        @Override
        public void accept(LauncherMessage message) {
            // Later rounds drop the start message, so the partition's start is reported once.
            if (message instanceof TestExecutionStartedMessage && !first) {
                return;
            }
            // Only ids announced as TEST count as tests; a failure of any other id counts as a
            // container failure.
            if (message instanceof ProxyResponseMessage && ((ProxyResponseMessage) message).getTestInfo().getType() == TestInfo.Type.TEST) {
                tests.add(((ProxyResponseMessage) message).getTestId());
            } else if (message instanceof ProxyRequestMessage) {
                // The earlier failure is put back before counting, so a test skipped after a
                // failure still counts as failed in this round.
                ProxyRequestMessage finished = keepEarlierFailure((ProxyRequestMessage) message);
                if (finished.getTestResult().getStatus() == TestResult.Status.FAILED) {
                    if (tests.contains(finished.getTestId())) {
                        failed.put(finished.getTestId(), finished.getTestResult());
                    } else {
                        containerFailed = true;
                    }
                }
                message = finished;
            }
            // Held messages keep their order until report. When not retrying, they pass through at
            // once and report has nothing to send.
            if (retrying) {
                held.add(message);
            } else {
                handler.accept(message);
            }
        }

        private ProxyRequestMessage keepEarlierFailure(ProxyRequestMessage message) {
            TestResult.Status status = message.getTestResult().getStatus();
            TestResult earlierFailure = earlierFailures.get(message.getTestId());
            // Applies only to a test that failed in the round before and is now skipped or
            // aborted; a pass or a new failure stands.
            if (failOnSkippedAfterRetry && earlierFailure != null && (status == TestResult.Status.SKIPPED || status == TestResult.Status.ABORTED)) {
                // The new message's instant and id are kept, with the earlier round's failure as
                // result.
                return ProxyRequestMessage.create(message.getInstant(), message.getTestId(), earlierFailure);
            }
            return message;
        }

        void report(Set<TestId> runAgain) {
            for (LauncherMessage message : held) {
                // Only the finish messages of tests that run again become aborted; all other held
                // messages go out as they came.
                boolean runsAgain = message instanceof ProxyRequestMessage && runAgain.contains(((ProxyRequestMessage) message).getTestId());
                handler.accept(runsAgain ? ProxyRequestMessage.create(((ProxyRequestMessage) message).getInstant(), ((ProxyRequestMessage) message).getTestId(),
                    TestResult.create(TestResult.Status.ABORTED)) : message);
            }
        }
    }
}
