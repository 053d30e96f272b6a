package com.torronix.enterprise.testacceleration.client.executor.local;

import com.torronix.enterprise.testacceleration.client.execution.CodeCoverageConfig;
import com.torronix.enterprise.testacceleration.client.execution.DistributionConfig;
import com.torronix.enterprise.testacceleration.client.execution.PredictiveTestSelectionConfig;
import com.torronix.enterprise.testacceleration.client.execution.TestAccelerationRequest;
import com.torronix.enterprise.testacceleration.client.executor.ExecutorEventListener;
import com.torronix.enterprise.testacceleration.client.executor.TestPartition;
import com.torronix.enterprise.testacceleration.client.executor.WorkspaceOptions;
import com.torronix.enterprise.testacceleration.client.executor.event.ExecutionEvent;
import com.torronix.enterprise.testacceleration.client.executor.event.PartitionsRescheduledEvent;
import com.torronix.enterprise.testacceleration.client.executor.event.TestCompletedEvent;
import com.torronix.enterprise.testacceleration.client.model.RequestIdentifier;
import com.torronix.enterprise.testacceleration.client.model.TestTargetIdentifier;
import com.torronix.enterprise.testacceleration.client.session.Execution;
import com.torronix.enterprise.testdistribution.broker.protocol.shared.id.SubscriptionId;
import com.torronix.enterprise.testdistribution.launcher.DiscoveryResult;
import com.torronix.enterprise.testdistribution.launcher.JvmOutputListener;
import com.torronix.enterprise.testdistribution.launcher.Launcher;
import com.torronix.enterprise.testdistribution.launcher.LauncherHooks;
import com.torronix.enterprise.testdistribution.launcher.javaexec.ForkOptions;
import com.torronix.enterprise.testdistribution.launcher.javaexec.ModulePath;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.DeserializedException;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.DiscoverTestsCommand;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.ExecuteTestsCommand;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.FailureInfo;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.LauncherMessage;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.LocalExecutionCriteria;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.MustRunCriteria;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.ProxyEventMessage;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.ProxyRequestMessage;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.ProxyResponseMessage;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.RemoteExecutionCriteria;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.RetryConfig;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.SessionId;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestFailure;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestFilters;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestFramework;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestId;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestInfo;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestPlan;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestResult;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestResultMessage;
import com.torronix.enterprise.version.buildagent.BuildToolType;
import org.junit.jupiter.api.Test;

import java.nio.file.Path;
import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import static org.junit.jupiter.api.Assertions.assertEquals;

class LocalTestExecutorTest {

    private static final TestId CLASS = TestId.create("[class:FooTest]");
    private static final TestId FLAKY = TestId.create("[class:FooTest]/[method:flaky()]");

    private final List<String> reported = new ArrayList<>();
    private final List<String> launched = new ArrayList<>();

    @Test
    void aFailedTestRunsAgainInTheSameJvmAndIsReportedAbortedBeforeItPasses() throws Exception {
        run(true);

        assertEquals(List.of("start 1"), launched);
        assertEquals(List.of("run [[class:FooTest]] in 1", "finished [class:FooTest]/[method:flaky()] ABORTED", "finished [class:FooTest] SUCCESSFUL",
            "run [[class:FooTest]/[method:flaky()]] in 1", "finished [class:FooTest]/[method:flaky()] SUCCESSFUL", "finished [class:FooTest] SUCCESSFUL",
            "partition PASSED after 1 retries"), reported);
    }

    @Test
    void withoutRetriesInTheSameJvmAFailedTestRunsAgainInANewOne() throws Exception {
        run(false);

        assertEquals(List.of("start 1", "start 2"), launched);
        assertEquals("run [[class:FooTest]/[method:flaky()]] in 2", reported.get(3));
    }

    /**
     * Runs the partition of FooTest, whose test fails in the first JVM run only.
     */
    private void run(boolean retryInSameJvm) throws Exception {
        Path none = Path.of("none");
        TestAccelerationRequest request = TestAccelerationRequest.create(RequestIdentifier.create("sample", SubscriptionId.of(":test")), TestTargetIdentifier.create("sample", ":test"),
            DiscoverTestsCommand.create(TestFramework.junitPlatform(Collections.emptySet(), Collections.emptySet(), Collections.emptySet(), Collections.emptySet(), Collections.emptySet()),
                TestFilters.create(Collections.emptySet(), Collections.emptySet(), Collections.emptySet()), Collections.emptyMap(), MustRunCriteria.emptyMustRunCriteria(),
                LocalExecutionCriteria.create(Collections.emptySet(), Collections.emptySet()), RemoteExecutionCriteria.create(Collections.emptySet(), Collections.emptySet())),
            WorkspaceOptions.create(Collections.emptyList(), Collections.emptySet(), Collections.emptyList(), Collections.emptySet()),
            ForkOptions.create(none, none, ModulePath.of(Collections.emptyList()), ModulePath.of(Collections.emptyList()), Collections.emptyList(), Collections.emptyMap(),
                Collections.emptySet(), "", Duration.ofSeconds(1), false), null,
            RetryConfig.normalized(2, 0, retryInSameJvm, Collections.emptySet(), Collections.emptySet(), Collections.emptySet(), Collections.emptySet(), Collections.emptySet(),
                Collections.emptySet(), false), false,
            DistributionConfig.create(true, null, null, 1, null, false, null, Duration.ofSeconds(1), Collections.emptySet(), null, false, false),
            PredictiveTestSelectionConfig.disabled(BuildToolType.GRADLE), CodeCoverageConfig.disabled());
        LocalTestExecutor executor = new LocalTestExecutor(1, "host", new FlakyLauncher(), request, Clock.systemUTC(), DeserializedException.FACTORY);
        executor.openSession(SessionId.of(1), output -> { }).get();
        executor.execute(SessionId.of(1), TestPartition.create(1, TestPlan.create(Collections.emptySet(), Collections.singletonList(CLASS))), new ExecutorEventListener() {
            @Override
            public void onExecutionEvent(Execution execution, ExecutionEvent event) {
            }

            @Override
            public void onProxyResponse(Execution execution, ProxyResponseMessage message) {
            }

            @Override
            public void onProxyEvent(Execution execution, ProxyEventMessage message) {
            }

            @Override
            public void onProxyRequest(Execution execution, ProxyRequestMessage message) {
                reported.add("finished " + message.getTestId().getValue() + " " + message.getTestResult().getStatus());
            }

            @Override
            public void onTestCompleted(Execution execution, TestCompletedEvent event) {
                reported.add("partition " + event.getResult().getStatus() + " after " + event.getResult().getRetries() + " retries");
            }

            @Override
            public void onPartitionsRescheduled(PartitionsRescheduledEvent event) {
            }
        }).get();
        executor.shutdown();
    }

    /**
     * Starts JVMs in which the test of FooTest fails on the first run of the first JVM only.
     */
    private final class FlakyLauncher implements Launcher {

        @Override
        public Session startSession(SessionId sessionId, ForkOptions forkOptions, JvmOutputListener outputListener, LauncherHooks hooks) {
            launched.add("start " + (launched.size() + 1));
            int jvm = launched.size();
            return new Session() {
                private int runs;

                @Override
                public DiscoveryResult discover(DiscoverTestsCommand command) {
                    throw new UnsupportedOperationException();
                }

                @Override
                public LauncherMessage execute(ExecuteTestsCommand command, Consumer<LauncherMessage> handler) {
                    reported.add("run " + command.getTestIds() + " in " + jvm);
                    boolean fails = jvm == 1 && runs++ == 0;
                    handler.accept(ProxyResponseMessage.create(Instant.now(), CLASS, TestInfo.create(null, TestInfo.Type.CLASS, "FooTest", "FooTest"), 1));
                    handler.accept(ProxyResponseMessage.create(Instant.now(), FLAKY, TestInfo.create(CLASS, TestInfo.Type.TEST, "flaky()", "flaky()"), 1));
                    handler.accept(ProxyRequestMessage.create(Instant.now(), FLAKY, fails
                        ? TestResult.create(TestResult.Status.FAILED, TestFailure.of(FailureInfo.from(new AssertionError("first run")))) : TestResult.create(TestResult.Status.SUCCESSFUL)));
                    handler.accept(ProxyRequestMessage.create(Instant.now(), CLASS, TestResult.create(TestResult.Status.SUCCESSFUL)));
                    return TestResultMessage.create(!fails);
                }

                @Override
                public void close() {
                }
            };
        }
    }
}
