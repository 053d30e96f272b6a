/*
 * Translates remote test-execution protocol events into TestReporter calls and tracks running
 * tests as TestNode entries keyed by TestId. onTestStarted adds a node and reports it only when it
 * is reportable; onTestFinished removes it, so a finish must follow its start. Descriptors point
 * at their nearest reported ancestor, so Gradle sees a tree of reported nodes only, and the
 * failures or output of unreported tests land on that ancestor. A failed class is reported through
 * a synthetic test. pendingFailures keeps those per class id until a later successful finish of
 * the same id reports them as passed.
 */
package com.torronix.enterprise.gradleplugin.testacceleration.internal.reporting;

import com.torronix.enterprise.testacceleration.client.listener.EventListenerAdapter;
import com.torronix.enterprise.testacceleration.client.session.AgentIdentity;
import com.torronix.enterprise.testacceleration.client.session.Execution;
import com.torronix.enterprise.testacceleration.client.session.Session;
import com.torronix.enterprise.testdistribution.broker.protocol.model.PoolId;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.JvmOutputMessage;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.ProxyEventMessage;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.ProxyRequestMessage;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.ProxyResponseMessage;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestAbortMessage;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestId;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestInfo;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestResult.Status;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import org.gradle.api.internal.tasks.testing.DefaultTestClassDescriptor;
import org.gradle.api.internal.tasks.testing.DefaultTestDescriptor;
import org.gradle.api.internal.tasks.testing.DefaultTestOutputEvent;
import org.gradle.api.internal.tasks.testing.DefaultTestSuiteDescriptor;
import org.gradle.api.internal.tasks.testing.TestCompleteEvent;
import org.gradle.api.internal.tasks.testing.TestDescriptorInternal;
import org.gradle.api.internal.tasks.testing.TestStartEvent;
import org.gradle.api.tasks.testing.TestExecutionException;
import org.gradle.api.tasks.testing.TestOutputEvent;
import org.gradle.api.tasks.testing.TestResult;

public class TestEventReporter extends EventListenerAdapter {

    /**
     * Read once when the class loads. When it is on, isReportable reports every non-ENGINE node,
     * not just tests, classes and parentless nodes.
     */
    private static final boolean debugEnabled = com.torronix.develocity.agent.gradle.internal.support.AgentFlags.isDebugEnabled();

    private final TestReporter reporter;
    /**
     * Fallback parent for events whose parent is unknown. It is never stored in nodesByTestId, and
     * its descriptor also receives all JVM output.
     */
    private final TestNode rootNode;
    /**
     * Holds every test that has started and not yet finished, reported or not. findReportingParent
     * walks these entries to find the nearest reported ancestor.
     */
    private final Map<TestId, TestNode> nodesByTestId = new HashMap<>();
    /**
     * Synthetic class-failure descriptors per class id, kept across that id's finish events.
     * recordSyntheticFailure adds to each deque and flushSyntheticFailures drains it.
     */
    private final Map<TestId, Deque<SyntheticFailureDescriptor>> pendingFailures = new HashMap<>();

    public TestEventReporter(TestReporter reporter, TestDescriptorInternal rootDescriptor) {
        this.reporter = reporter;
        this.rootNode = new TestNode(rootDescriptor, TestInfo.Type.OTHER);
    }

    @Override
    public void onTestStarted(Execution execution, ProxyResponseMessage event) {
        TestId testId = event.getTestId();
        TestInfo testInfo = event.getTestInfo();
        // Resolved before the descriptor is built, so the new descriptor's getParent returns a
        // reported node or the root, never an unreported container.
        TestNode parentNode = findReportingParent(testInfo.getParentId());
        TestDescriptorInternal descriptor = createDescriptor(testId, testInfo, parentNode.descriptor, execution.getExecutor());
        TestNode node = new TestNode(descriptor, testInfo.getType());
        // Stored even when not reported, so later children and output events can walk up through
        // it.
        nodesByTestId.put(testId, node);
        if (isReportable(testInfo)) {
            long startInstant = event.getInstant().toEpochMilli();
            // The parent's childStarted is set as soon as any reported child starts. A later class
            // failure then becomes an executionError rather than an initializationError.
            parentNode.childStarted = true;
            TestStartEvent testStartEvent = new TestStartEvent(startInstant, parentNode.descriptor.getId());
            reporter.reportStarted(descriptor, testStartEvent);
            node.started = true;
        }
    }

    /**
     * With debug off, only TEST, CLASS and parentless nodes are reported, so a parentless ENGINE
     * is reported but an OTHER container under it is not. With debug on, everything except ENGINE
     * is reported, and a parentless ENGINE still passes the parentId check.
     */
    private static boolean isReportable(TestInfo testInfo) {
        return testInfo.getType() == TestInfo.Type.TEST ||
            testInfo.getType() == TestInfo.Type.CLASS ||
            testInfo.getParentId() == null ||
            debugEnabled && testInfo.getType() != TestInfo.Type.ENGINE;
    }

    /**
     * CLASS and TEST map to their own descriptor kinds. Every other type, including ENGINE and
     * OTHER, becomes a suite descriptor.
     */
    private static TestDescriptorInternal createDescriptor(TestId testId, TestInfo testInfo, TestDescriptorInternal reportedParent, AgentIdentity testExecutorDescriptor) {
        if (testInfo.getType() == TestInfo.Type.CLASS) {
            return new ClassDescriptor(testId, testInfo, reportedParent, testExecutorDescriptor);
        } else if (testInfo.getType() == TestInfo.Type.TEST) {
            return new MethodDescriptor(testId, reportedParent, testInfo, testExecutorDescriptor);
        } else {
            return new SuiteDescriptor(testId, testInfo, reportedParent, testExecutorDescriptor);
        }
    }

    /**
     * Returns the nearest started node at or above parentId, or rootNode. An id with no entry in
     * nodesByTestId yields rootNode at once. Otherwise the method climbs through each unstarted
     * node's descriptor parent, which is the reported ancestor chosen when that node started, and
     * it stops at the root descriptor. Example: for a CLASS under an unreported OTHER container
     * whose engine E was reported, it looks up OTHER, finds it not started, moves to E and returns
     * E's node.
     */
    private TestNode findReportingParent(TestId parentId) {
        if (!nodesByTestId.containsKey(parentId)) {
            return rootNode;
        }
        while (parentId != null && !nodesByTestId.get(parentId).started) {
            TestDescriptorInternal parent = nodesByTestId.get(parentId).descriptor.getParent();
            if (com.torronix.enterprise.java.util.Equality.equal(parent, rootNode.descriptor)) {
                return rootNode;
            }
            parentId = toTestId(parent);
        }
        // Reached only when a descriptor in the chain has a null parent; that chain also falls
        // back to the root.
        if (parentId == null) {
            return rootNode;
        }
        return nodesByTestId.get(parentId);
    }

    @Override
    public void onTestFinished(Execution execution, ProxyRequestMessage event) {
        // Removed before reporting, so a repeated finish without a new start throws, and the node
        // is gone even if reporting fails.
        TestNode finishedTest = nodesByTestId.remove(event.getTestId());
        if (finishedTest == null) {
            throw new TestExecutionException("Received unexpected finished event for test that is not running: " + event);
        } else {
            try {
                reportFinished(event, finishedTest, execution);
            } catch (Exception e) {
                throw new TestExecutionException("Error reporting test as finished: " + event, e);
            }
        }
    }

    /**
     * Only started nodes get a completion event. For a CLASS, the synthetic test's start, failure
     * and completion come before the class's own completion, and all of them carry the finish
     * instant. An unstarted node produces nothing unless it failed.
     */
    private void reportFinished(ProxyRequestMessage event, TestNode finishedTest, Execution execution) {
        if (finishedTest.started) {
            long finishTime = event.getInstant().toEpochMilli();
            TestResult.ResultType resultType = toResultType(event.getTestResult().getStatus());
            if (finishedTest.type == TestInfo.Type.CLASS) {
                if (event.getTestResult().getStatus() == Status.FAILED) {
                    // Example: a class that fails before any reported child started yields
                    // initializationError with the cleanup flag false. A class that fails after a
                    // child ran yields executionError with the flag true.
                    SyntheticFailureDescriptor syntheticTestDescriptor = createSyntheticFailure(finishedTest, event.getTestId(), execution.getExecutor());
                    recordSyntheticFailure(event, syntheticTestDescriptor);
                    // The parent id is the class's TestId value, which is also the class
                    // descriptor's id, so the synthetic test appears under the class.
                    reporter.reportStarted(syntheticTestDescriptor, new TestStartEvent(finishTime, event.getTestId().getValue()));
                    reportFailure(event, execution, syntheticTestDescriptor);
                    reporter.reportCompleted(syntheticTestDescriptor.getId(), new TestCompleteEvent(finishTime, resultType));
                } else if (event.getTestResult().getStatus() == Status.SUCCESSFUL) {
                    // A successful finish of a class id that failed earlier closes the queued
                    // synthetic tests for that id as passed.
                    flushSyntheticFailures(event);
                }
            } else {
                // Failures of non-class nodes, such as tests, suites and parentless nodes, are
                // attached to the node's own descriptor.
                if (event.getTestResult().getStatus() == Status.FAILED) {
                    reportFailure(event, execution, finishedTest.descriptor);
                }
            }
            reporter.reportCompleted(finishedTest.descriptor.getId(), new TestCompleteEvent(finishTime, resultType));
        } else {
            // The test itself was never reported, so its failure goes to the nearest reported ancestor.
            if (event.getTestResult().getStatus() == Status.FAILED) {
                // Starts from the descriptor's parent, which was already resolved to the reported
                // ancestor when this node started.
                TestNode failingParent = findReportingParent(toTestId(finishedTest.descriptor.getParent()));
                reportFailure(event, execution, failingParent.descriptor);
            }
        }
    }

    /**
     * Drains from the newest entry to the oldest, reporting each one as started and completed with
     * SUCCESS at this finish instant. If the id has no entry, nothing happens.
     */
    private void flushSyntheticFailures(ProxyRequestMessage event) {
        Optional.ofNullable(pendingFailures.remove(event.getTestId()))
            .ifPresent(syntheticDescriptors -> {
                while (!syntheticDescriptors.isEmpty()) {
                    reportSyntheticComplete(event, syntheticDescriptors.removeLast());
                }
            });
    }

    private void reportSyntheticComplete(ProxyRequestMessage event, SyntheticFailureDescriptor syntheticTestDescriptor) {
        long finishTime = event.getInstant().toEpochMilli();
        reporter.reportStarted(syntheticTestDescriptor, new TestStartEvent(finishTime, event.getTestId().getValue()));
        reporter.reportCompleted(syntheticTestDescriptor.getId(), new TestCompleteEvent(finishTime, TestResult.ResultType.SUCCESS));
    }

    private void recordSyntheticFailure(ProxyRequestMessage event, SyntheticFailureDescriptor currentFailure) {
        // Example: an empty deque plus initializationError gives [init]. An executionError then
        // reports init as passed and gives [exec]. A later initializationError appends, giving
        // [exec, init]. A failure of the same kind as the last entry is not added.
        Deque<SyntheticFailureDescriptor> syntheticTestDescriptors = pendingFailures.computeIfAbsent(event.getTestId(), (k) -> new ArrayDeque<>());
        if (syntheticTestDescriptors.isEmpty()) {
            syntheticTestDescriptors.add(currentFailure);
        } else {
            SyntheticFailureDescriptor last = syntheticTestDescriptors.getLast();
            if (last.isNotCleanupFailure() && currentFailure.isCleanupFailure()) {
                syntheticTestDescriptors.removeLast();
                // The replaced non-cleanup entry is closed right away as passed, under this class
                // and at this finish instant.
                reportSyntheticComplete(event, last);
                syntheticTestDescriptors.add(currentFailure);
            } else if (last.isCleanupFailure() && currentFailure.isNotCleanupFailure()) {
                syntheticTestDescriptors.add(currentFailure);
            }
        }
    }

    private void reportFailure(ProxyRequestMessage event, Execution execution, TestDescriptorInternal descriptor) {
        // Every FAILED result must carry a failure payload; a null one throws NullPointerException
        // here.
        reporter.reportFailure(descriptor.getId(), Objects.requireNonNull(event.getTestResult().getFailure()));
    }

    private static SyntheticFailureDescriptor createSyntheticFailure(TestNode parent, TestId testId, AgentIdentity testExecutorDescriptor) {
        String name = parent.childStarted ? "executionError" : "initializationError";
        // The id is the class id plus a fixed suffix, so both kinds share one id per class. The
        // test is named under the class descriptor's name.
        return new SyntheticFailureDescriptor(testId.getValue() + "/synthetic", parent.descriptor.getName(), name, parent.childStarted, testExecutorDescriptor);
    }

    /**
     * Null-safe conversion used when walking parents. It turns the descriptor's id back into a
     * TestId through its string form.
     */
    private static TestId toTestId(TestDescriptorInternal parent) {
        if (parent == null) {
            return null;
        }
        return TestId.create(parent.getId().toString());
    }

    /**
     * ABORTED is reported as SKIPPED. A status not listed throws, and onTestFinished wraps that.
     */
    private static TestResult.ResultType toResultType(Status status) {
        switch (status) {
            case SUCCESSFUL:
                return TestResult.ResultType.SUCCESS;
            case SKIPPED:
            case ABORTED:
                return TestResult.ResultType.SKIPPED;
            case FAILED:
                return TestResult.ResultType.FAILURE;
            default:
                throw new RuntimeException("Could not convert status " + status);
        }
    }

    @Override
    public void onJvmOutput(JvmOutputMessage event, Session session) {
        // JVM-level output belongs to no test, so it always goes to the root descriptor.
        reportOutput(rootNode.descriptor, event);
    }

    @Override
    public void onTestOutput(Execution execution, ProxyEventMessage event) {
        // If the test itself was reported, it receives the output; otherwise its nearest reported
        // ancestor or the root does.
        reportOutput(findReportingParent(event.getTestId()).descriptor, event);
    }

    private void reportOutput(TestDescriptorInternal descriptor, TestAbortMessage event) {
        reporter.reportOutput(
            descriptor.getId(),
            new DefaultTestOutputEvent(
                event.getDestination() == TestAbortMessage.Destination.STD_OUT
                    ? TestOutputEvent.Destination.StdOut
                    : TestOutputEvent.Destination.StdErr,
                event.getMessage()
            )
        );
    }

    private static com.torronix.enterprise.gradleplugin.internal.executor.ExecutorDescriptor createExecutorDescriptor(AgentIdentity testExecutorDescriptor) {
        return com.torronix.enterprise.gradleplugin.internal.executor.ExecutorDescriptor.of(
            testExecutorDescriptor.getType(),
            testExecutorDescriptor.getName(),
            testExecutorDescriptor.getPoolId().map(PoolId::getValue).orElse(null),
            testExecutorDescriptor.getVersion()
        );
    }

    /**
     * getParent returns the reported ancestor rather than the protocol parent, which keeps
     * Gradle's tree to reported nodes only.
     */
    private static class ClassDescriptor extends DefaultTestClassDescriptor implements com.torronix.enterprise.gradleplugin.internal.executor.HasExecutorDescriptor {

        private final TestDescriptorInternal reportedParent;
        private final com.torronix.enterprise.gradleplugin.internal.executor.ExecutorDescriptor executorDescriptor;

        private ClassDescriptor(TestId testId, TestInfo testInfo, TestDescriptorInternal reportedParent, AgentIdentity executorDescriptor) {
            super(testId.getValue(), testInfo.getTechnicalName(), testInfo.getDisplayName());
            this.reportedParent = reportedParent;
            this.executorDescriptor = createExecutorDescriptor(executorDescriptor);
        }

        @Override
        public TestDescriptorInternal getParent() {
            return reportedParent;
        }

        @Override
        public com.torronix.enterprise.gradleplugin.internal.executor.ExecutorDescriptor getExecutorDescriptor() {
            return executorDescriptor;
        }
    }

    /**
     * Takes its class name and class display name from the reported parent, which may be a class,
     * a suite or the root.
     */
    private static class MethodDescriptor extends DefaultTestDescriptor implements com.torronix.enterprise.gradleplugin.internal.executor.HasExecutorDescriptor {

        private final TestDescriptorInternal reportedParent;
        private final com.torronix.enterprise.gradleplugin.internal.executor.ExecutorDescriptor executorDescriptor;

        private MethodDescriptor(TestId testId, TestDescriptorInternal reportedParent, TestInfo testInfo, AgentIdentity executorDescriptor) {
            super(testId.getValue(), reportedParent.getClassName(), testInfo.getTechnicalName(), reportedParent.getClassDisplayName(), testInfo.getDisplayName());
            this.reportedParent = reportedParent;
            this.executorDescriptor = createExecutorDescriptor(executorDescriptor);
        }

        @Override
        public TestDescriptorInternal getParent() {
            return reportedParent;
        }

        @Override
        public com.torronix.enterprise.gradleplugin.internal.executor.ExecutorDescriptor getExecutorDescriptor() {
            return executorDescriptor;
        }
    }

    /**
     * Class-name queries are delegated to the reported parent, so a suite nested in a class
     * reports that class's names.
     */
    private static class SuiteDescriptor extends DefaultTestSuiteDescriptor implements com.torronix.enterprise.gradleplugin.internal.executor.HasExecutorDescriptor {

        private final TestDescriptorInternal reportedParent;
        private final com.torronix.enterprise.gradleplugin.internal.executor.ExecutorDescriptor executorDescriptor;

        private SuiteDescriptor(TestId testId, TestInfo testInfo, TestDescriptorInternal reportedParent, AgentIdentity executorDescriptor) {
            super(testId.getValue(), testInfo.getDisplayName());
            this.reportedParent = reportedParent;
            this.executorDescriptor = createExecutorDescriptor(executorDescriptor);
        }

        @Override
        public TestDescriptorInternal getParent() {
            return reportedParent;
        }

        @Override
        public String getClassName() {
            return reportedParent.getClassName();
        }

        @Override
        public String getClassDisplayName() {
            return reportedParent.getClassDisplayName();
        }

        @Override
        public com.torronix.enterprise.gradleplugin.internal.executor.ExecutorDescriptor getExecutorDescriptor() {
            return executorDescriptor;
        }
    }

    /**
     * started is set only when the node was reported. childStarted is set when any reported child
     * starts under it, and it chooses the name of the synthetic failure.
     */
    static class TestNode {

        private final TestDescriptorInternal descriptor;
        private final TestInfo.Type type;
        private boolean started;
        private boolean childStarted;

        TestNode(TestDescriptorInternal descriptor, TestInfo.Type type) {
            this.descriptor = descriptor;
            this.type = type;
        }
    }

    /**
     * Descriptor for a class-level failure. cleanupFailure is true when children had started
     * (executionError) and false otherwise, and recordSyntheticFailure uses it to decide which
     * queued entries to keep.
     */
    static class SyntheticFailureDescriptor extends DefaultTestDescriptor implements com.torronix.enterprise.gradleplugin.internal.executor.HasExecutorDescriptor {

        private final boolean cleanupFailure;
        private final com.torronix.enterprise.gradleplugin.internal.executor.ExecutorDescriptor executorDescriptor;

        SyntheticFailureDescriptor(Object id, String className, String name, boolean isCleanupFailure, AgentIdentity executorDescriptor) {
            super(id, className, name);
            this.cleanupFailure = isCleanupFailure;
            this.executorDescriptor = createExecutorDescriptor(executorDescriptor);

        }

        boolean isNotCleanupFailure() {
            return !isCleanupFailure();
        }

        boolean isCleanupFailure() {
            return this.cleanupFailure;
        }

        @Override
        public com.torronix.enterprise.gradleplugin.internal.executor.ExecutorDescriptor getExecutorDescriptor() {
            return executorDescriptor;
        }
    }

}
