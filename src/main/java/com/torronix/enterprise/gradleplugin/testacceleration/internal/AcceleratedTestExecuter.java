/*
 * Wraps the task's own test executer and decides on each call whether to bypass it. On the
 * accelerated path, execute builds a task config, lazily computed target inputs and a request,
 * opens a root suite in the result processor, and hands the request with a composite of listeners
 * to the client, blocking the calling thread. The volatile running field links execute to stopNow,
 * which interrupts that blocked call. Teardown in the finally block closes the listeners, finishes
 * progress and completes the root suite, on a normal return and on any exception.
 */
package com.torronix.enterprise.gradleplugin.testacceleration.internal;

import com.torronix.develocity.agent.gradle.internal.StateAccess;
import com.torronix.develocity.agent.gradle.internal.test.TestRetryConfigurationInternal;
import com.torronix.enterprise.gradleplugin.testacceleration.internal.access.TestTaskAccess;
import com.torronix.enterprise.gradleplugin.testacceleration.internal.config.TestTaskConfig;
import com.torronix.enterprise.gradleplugin.testacceleration.internal.reporting.TestEventReporter;
import com.torronix.enterprise.gradleplugin.testacceleration.internal.reporting.TestResultProcessorReporter;
import com.torronix.enterprise.gradleplugin.testdistribution.internal.TestDistributionSettings;
import com.torronix.enterprise.gradleplugin.testselection.internal.PredictiveTestSelectionSettings;
import com.torronix.enterprise.testacceleration.client.execution.CodeCoverageConfig;
import com.torronix.enterprise.testacceleration.client.execution.TestAccelerationRequest;
import com.torronix.enterprise.testacceleration.client.f.ChromeTraceListener;
import com.torronix.enterprise.testacceleration.client.listener.CompositeListener;
import com.torronix.enterprise.testacceleration.client.remote.RemoteOutputFragmentsListener;
import com.torronix.enterprise.testacceleration.client.selection.TestTargetInputs;
import com.torronix.enterprise.testacceleration.client.selection.TestSelectionReportWriter;
import com.torronix.enterprise.gradleplugin.testselection.internal.TestTargetInputsFactory;
import com.torronix.scan.plugin.internal.dep.com.google.common.base.Suppliers;
import com.torronix.scan.plugin.internal.GradleAccessKeyRegistryLoader;
import com.torronix.scan.plugin.internal.capture.task.NamedTaskKey;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Optional;
import java.util.function.Supplier;

import javax.inject.Inject;

import org.gradle.api.GradleException;
import org.gradle.api.internal.tasks.testing.DefaultTestSuiteDescriptor;
import org.gradle.api.internal.tasks.testing.JvmTestExecutionSpec;
import org.gradle.api.internal.tasks.testing.TestCompleteEvent;
import org.gradle.api.internal.tasks.testing.TestExecuter;
import org.gradle.api.internal.tasks.testing.TestResultProcessor;
import org.gradle.api.internal.tasks.testing.TestStartEvent;
import org.gradle.api.logging.configuration.ShowStacktrace;
import org.gradle.api.provider.Provider;
import org.gradle.api.tasks.testing.Test;
import org.gradle.api.tasks.testing.junitplatform.JUnitPlatformOptions;
import org.gradle.internal.logging.progress.ProgressLoggerFactory;
import org.gradle.testing.jacoco.plugins.JacocoTaskExtension;

/**
 * Runs the tests of a Test task through the build's test acceleration client: makes the request of
 * the task and its settings, and passes what the client reports on to Gradle's test results, the
 * progress loggers, the build scan, the log and, with
 * {@code -Ddevelocity.internal.testdistribution.writeTraceFile}, a Chrome trace in
 * {@code build/test-results/<task>/trace.json}. A task that does not use JUnit Platform, which test
 * acceleration requires, falls back to the executer it had before: its regular test execution.
 */
public class AcceleratedTestExecuter implements TestExecuter<JvmTestExecutionSpec> {

    private final Test task;
    private final TestDistributionSettings distribution;
    private final PredictiveTestSelectionSettings selection;
    private final TestAccelerationService service;
    private final Provider<StateAccess.BuildState> stateAccess;
    private final TestRetryConfigurationInternal testRetry;
    private final Provider<JacocoTaskExtension> jacoco;
    private final GradleAccessKeyRegistryLoader gradleAccessKeyRegistryLoader;
    private final ProgressLoggerFactory progressLoggerFactory;
    /**
     * The task's own executer, created once in the constructor through TestTaskAccess; execute
     * falls back to it and stopNow forwards to it.
     */
    private final TestExecuter<JvmTestExecutionSpec> regularExecuter;
    /**
     * The thread blocked in the client call, or null outside it; volatile so that stopNow,
     * possibly on another thread, sees what execute writes.
     */
    private volatile Thread running;

    /**
     * Only stores collaborators and creates the fallback executer; the providers are not read
     * until execute or codeCoverage calls get on them.
     */
    @Inject
    public AcceleratedTestExecuter(Test task, TestDistributionSettings distribution, PredictiveTestSelectionSettings selection, TestAccelerationService service,
                                   Provider<StateAccess.BuildState> stateAccess, TestRetryConfigurationInternal testRetry, Provider<JacocoTaskExtension> jacoco,
                                   GradleAccessKeyRegistryLoader gradleAccessKeyRegistryLoader, RemoteOutputFragmentsListener remoteOutputFragmentsListener, ProgressLoggerFactory progressLoggerFactory) {
        this.task = task;
        this.distribution = distribution;
        this.selection = selection;
        this.service = service;
        this.stateAccess = stateAccess;
        this.testRetry = testRetry;
        this.jacoco = jacoco;
        this.gradleAccessKeyRegistryLoader = gradleAccessKeyRegistryLoader;
        this.progressLoggerFactory = progressLoggerFactory;
        this.regularExecuter = TestTaskAccess.of(task).createTestExecuter();
    }

    @Override
    public void execute(JvmTestExecutionSpec spec, TestResultProcessor testResultProcessor) {
        // Only JUnit Platform options take the accelerated path; JUnit 4 or TestNG options, for
        // example, hand the spec and processor to the fallback unchanged, and none of the steps
        // below run.
        if (!(task.getOptions() instanceof JUnitPlatformOptions)) {
            regularExecuter.execute(spec, testResultProcessor);
            return;
        }
        TestTaskConfig taskConfig = TestTaskConfig.of(task, spec);
        // the input fingerprint keys the discovery results cache; the file inputs are what predictive test selection sends
        Supplier<Optional<TestTargetInputs>> inputs = Suppliers.memoize(() -> Optional.of(TestTargetInputsFactory.create(task, spec.getClasspath(), taskConfig.getInputFingerprint())))::get;
        // inputs is memoized, so TestTargetInputsFactory runs at most once per execute call and
        // only when the request building asks for it; codeCoverage() is evaluated here, once,
        // before any test runs.
        TestAccelerationRequest request = TestAccelerationConfigs.createExecutionConfig(NamedTaskKey.of(task.getTaskIdentity()), taskConfig,
            distribution.getConfiguration(), selection.getConfiguration(), testRetry, inputs, () -> false, () -> false, codeCoverage());
        // The root suite's id is the task path and its name adds the identity path; for a task
        // :app:test the name is "Gradle Test Run :app:test".
        DefaultTestSuiteDescriptor root = new DefaultTestSuiteDescriptor(task.getPath(), "Gradle Test Run " + task.getIdentityPath());
        // Started before any listener exists, so the event reporter can attach every reported test
        // under this root; the matching completed call is in the finally block.
        testResultProcessor.started(root, new TestStartEvent(System.currentTimeMillis()));
        TestAccelerationProgressListener progress = new TestAccelerationProgressListener(request.getRequestIdentifier().getSubscriptionId(),
            new FileUploadProgressLoggerRegistry(progressLoggerFactory), progressLoggerFactory, null, task.getProject().getRootDir().toPath());
        // Client events fan out to every listener added here; those added with a close action have
        // it run when the composite is closed in the finally block.
        CompositeListener listeners = new CompositeListener();
        listeners.addListener(new TestEventReporter(TestResultProcessorReporter.create(testResultProcessor), root));
        listeners.addListener(progress);
        listeners.addListenerWithCloseAction(TestAccelerationEventsListener.start(stateAccess.get().testAccelerationEvents(), task.getTaskIdentity(), request),
            TestAccelerationEventsListener::close);
        // For a task named test and the default build directory this is
        // build/reports/predictive-test-selection/test.json.
        File selectionReport = new File(task.getProject().getLayout().getBuildDirectory().getAsFile().get(), "reports/predictive-test-selection/" + task.getName() + ".json");
        // The last argument is true unless the build runs with the default stack trace setting,
        // that is, true with --stacktrace or --full-stacktrace.
        listeners.addListener(new TestAccelerationLoggingListener(task.getLogger(), new TestSelectionReportWriter(selectionReport.toPath()),
            task.getProject().getGradle().getStartParameter().getShowStacktrace() != ShowStacktrace.INTERNAL_EXCEPTIONS));
        // Boolean.getBoolean reads a JVM system property and is true only for the text "true" in
        // any case, so an unset property leaves tracing off.
        if (Boolean.getBoolean("develocity.internal.testdistribution.writeTraceFile")) {
            File traceFile = new File(task.getProject().getLayout().getBuildDirectory().getAsFile().get(), "test-results/" + task.getName() + "/trace.json");
            listeners.addListenerWithCloseAction(new ChromeTraceListener(traceFile.toPath(), request), ChromeTraceListener::close);
        }
        // Set just before the blocking call; a stopNow that comes before this point only forwards
        // to the fallback executer.
        running = Thread.currentThread();
        try {
            service.getClient(gradleAccessKeyRegistryLoader).execute(request, listeners);
        } catch (InterruptedException e) {
            // The interrupt flag is restored before rethrowing, so code further up this thread
            // still sees that it was interrupted.
            Thread.currentThread().interrupt();
            throw new GradleException("Test execution was interrupted", e);
        } catch (IOException e) {
            // Wrapped because execute declares no checked exceptions.
            throw new UncheckedIOException(e);
        } finally {
            // Cleared first, so a stopNow arriving during the teardown below or later work no
            // longer interrupts this thread.
            running = null;
            listeners.close();
            progress.finish();
            // The root suite completes last, pairing the started call above even when the client
            // threw; the listeners and progress have already been closed and finished by then.
            testResultProcessor.completed(root.getId(), new TestCompleteEvent(System.currentTimeMillis()));
        }
    }

    /**
     * The JaCoCo destination of the task, when the jacoco plugin is applied and enabled for it.
     */
    private CodeCoverageConfig codeCoverage() {
        // getOrNull returns null when the provider has no value, for example without the jacoco
        // plugin, which leads to disabled coverage.
        JacocoTaskExtension extension = jacoco.getOrNull();
        // Coverage is on only if the extension exists, is enabled and has a destination file; if
        // any one of these is missing, the result is CodeCoverageConfig.disabled().
        return extension != null && extension.isEnabled() && extension.getDestinationFile() != null
            ? CodeCoverageConfig.forFile(extension.getDestinationFile().toPath())
            : CodeCoverageConfig.disabled();
    }

    @Override
    public void stopNow() {
        // Reads the volatile field once into a local, so execute clearing it between the null
        // check and the interrupt cannot cause a null dereference.
        Thread thread = running;
        if (thread != null) {
            thread.interrupt();
        }
        // The fallback is stopped as well, since execute may have handed the run to it; this
        // happens whether or not a thread was interrupted.
        regularExecuter.stopNow();
    }
}
