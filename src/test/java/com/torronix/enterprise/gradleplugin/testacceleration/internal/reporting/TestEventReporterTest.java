/*
 * Drives TestEventReporter with protocol start and finish messages and records each event it
 * forwards to a TestReporter as a string, so whole sequences can be compared. The scenario is a
 * class that fails twice: first before any of its tests starts, then after one of its tests
 * succeeds. Each failure is reported under a synthetic child of the class, named
 * initializationError or executionError.
 */
package com.torronix.enterprise.gradleplugin.testacceleration.internal.reporting;

import com.torronix.enterprise.testacceleration.client.session.AgentIdentity;
import com.torronix.enterprise.testacceleration.client.session.Execution;
import com.torronix.enterprise.testacceleration.client.session.Session;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.FailureInfo;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.ProxyRequestMessage;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.ProxyResponseMessage;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.SessionId;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestFailure;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestId;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestInfo;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestResult;
import org.gradle.api.internal.tasks.testing.DefaultTestSuiteDescriptor;
import org.gradle.api.internal.tasks.testing.TestCompleteEvent;
import org.gradle.api.internal.tasks.testing.TestDescriptorInternal;
import org.gradle.api.internal.tasks.testing.TestStartEvent;
import org.gradle.api.tasks.testing.TestOutputEvent;
import org.junit.jupiter.api.Test;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

class TestEventReporterTest {

    /**
     * Three nested JUnit Platform ids for the engine, the class and the method; in the start
     * messages each one is the parent of the next.
     */
    private static final TestId ENGINE = TestId.create("[engine:junit-jupiter]");
    private static final TestId CLASS = TestId.create("[engine:junit-jupiter]/[class:com.example.FooTest]");
    private static final TestId METHOD = TestId.create("[engine:junit-jupiter]/[class:com.example.FooTest]/[method:works()]");

    /**
     * The recording reporter adds one line for each started, completed or failed event; output
     * events are dropped, so they cannot disturb the expected list.
     */
    private final List<String> reported = new ArrayList<>();
    private final TestEventReporter reporter = new TestEventReporter(new TestReporter() {
        @Override
        public void reportStarted(TestDescriptorInternal descriptor, TestStartEvent event) {
            reported.add("started " + descriptor.getId() + " " + descriptor.getName());
        }

        @Override
        public void reportCompleted(Object testId, TestCompleteEvent event) {
            reported.add("completed " + testId + " " + event.getResultType());
        }

        @Override
        public void reportFailure(Object testId, TestFailure failure) {
            reported.add("failure " + testId);
        }

        @Override
        public void reportOutput(Object testId, TestOutputEvent event) {
        }
    }, new DefaultTestSuiteDescriptor("root", "Gradle Test Run :test"));
    /**
     * A single execution on a local agent; every message in the test goes through it.
     */
    private final Execution execution = Execution.create(Session.create(SessionId.of(1), AgentIdentity.local(1, "host")), 1);

    @Test
    void aClassThatFailsIsReportedWithASyntheticTestNamedByWhetherItsTestsStarted() {
        // In the first attempt, the class fails before any of its tests starts.
        start(CLASS, ENGINE, TestInfo.Type.CLASS, "com.example.FooTest");
        finish(CLASS, TestResult.Status.FAILED);
        // The second attempt starts the class again, runs one method successfully and then fails
        // the class.
        start(CLASS, ENGINE, TestInfo.Type.CLASS, "com.example.FooTest");
        start(METHOD, CLASS, TestInfo.Type.TEST, "works()");
        finish(METHOD, TestResult.Status.SUCCESSFUL);
        finish(CLASS, TestResult.Status.FAILED);

        // In the first attempt, the failure goes to a synthetic initializationError that completes
        // with FAILURE. In the second, a test had already started, so a synthetic
        // initializationError completes with SUCCESS and a separate synthetic executionError
        // carries the failure. The class itself completes with FAILURE both times, and every
        // failure line in this list uses the synthetic id, not the class id.
        assertEquals(List.of(
            "started " + CLASS + " com.example.FooTest",
            "started " + CLASS + "/synthetic initializationError",
            "failure " + CLASS + "/synthetic",
            "completed " + CLASS + "/synthetic FAILURE",
            "completed " + CLASS + " FAILURE",
            "started " + CLASS + " com.example.FooTest",
            "started " + METHOD + " works()",
            "completed " + METHOD + " SUCCESS",
            "started " + CLASS + "/synthetic initializationError",
            "completed " + CLASS + "/synthetic SUCCESS",
            "started " + CLASS + "/synthetic executionError",
            "failure " + CLASS + "/synthetic",
            "completed " + CLASS + "/synthetic FAILURE",
            "completed " + CLASS + " FAILURE"), reported);
    }

    private void start(TestId testId, TestId parentId, TestInfo.Type type, String name) {
        // The given name is used as both name and display name, and the message is stamped with
        // the current time.
        reporter.onTestStarted(execution, ProxyResponseMessage.create(Instant.now(), testId, TestInfo.create(parentId, type, name, name), 1));
    }

    private void finish(TestId testId, TestResult.Status status) {
        // Only a FAILED status carries a TestFailure, built from an AssertionError; every other
        // status sends null.
        TestFailure failure = status == TestResult.Status.FAILED ? TestFailure.of(FailureInfo.from(new AssertionError("broken"))) : null;
        reporter.onTestFinished(execution, ProxyRequestMessage.create(Instant.now(), testId, TestResult.create(status, failure)));
    }
}
