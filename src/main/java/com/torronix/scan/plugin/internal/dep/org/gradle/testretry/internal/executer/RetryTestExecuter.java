package com.torronix.scan.plugin.internal.dep.org.gradle.testretry.internal.executer;

import com.torronix.develocity.agent.gradle.test.TestRetryConfiguration;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.RetryConfig;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.annotation.Annotation;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.gradle.api.GradleException;
import org.gradle.api.internal.tasks.testing.JvmTestExecutionSpec;
import org.gradle.api.internal.tasks.testing.TestCompleteEvent;
import org.gradle.api.internal.tasks.testing.TestDescriptorInternal;
import org.gradle.api.internal.tasks.testing.TestExecuter;
import org.gradle.api.internal.tasks.testing.TestResultProcessor;
import org.gradle.api.internal.tasks.testing.TestStartEvent;
import org.gradle.api.internal.tasks.testing.filter.DefaultTestFilter;
import org.gradle.api.model.ObjectFactory;
import org.gradle.api.tasks.testing.Test;
import org.gradle.api.tasks.testing.TestFailure;
import org.gradle.api.tasks.testing.TestOutputEvent;
import org.gradle.api.tasks.testing.TestResult;
import org.gradle.internal.reflect.Instantiator;

/**
 * Runs the tests of a Test task with the task's executer, then the tests that failed again, round
 * after round, up to {@code maxRetries} rounds; none are run again when more than
 * {@code maxFailures} (if above 0) failed in a round. Only the failed tests of classes that the
 * filter lets through run again, with their whole class for the classes of {@code classRetry}. All
 * rounds report under the root of the first. A failed test that may still run again is reported as
 * skipped, so the task's outcome is that of the last round; those that then do not run again are
 * what {@link #failWithNonRetriedTestsIfAny()} fails the task with. A test that failed and is then
 * skipped when it runs again keeps its failure when {@code failOnSkippedAfterRetry} says so.
 */
public final class RetryTestExecuter implements TestExecuter<JvmTestExecutionSpec> {

    private final TestRetryConfiguration configuration;
    private final TestExecuter<JvmTestExecutionSpec> delegate;
    private final Instantiator instantiator;
    /**
     * The loader searches URLs in this order, so a class in both a class directory and the class
     * path is read from the directory.
     */
    private final Set<File> testClasses = new LinkedHashSet<>();
    /**
     * class.method names of tests reported as skipped for a retry that then did not run again.
     */
    private final List<String> nonRetriedTests = new ArrayList<>();

    /**
     * Rounds select the failed tests by class and method name, so the task and the object factory
     * are not read; the annotations of the filter and of {@code classRetry} are looked up on the
     * test classes, loaded from the class directories and the class path.
     */
    public RetryTestExecuter(Test task, TestRetryConfiguration configuration, TestExecuter<JvmTestExecutionSpec> delegate, Instantiator instantiator,
                             ObjectFactory objectFactory, Set<File> testClassesDirs, Set<File> classpath) {
        this.configuration = configuration;
        this.delegate = delegate;
        this.instantiator = instantiator;
        this.testClasses.addAll(testClassesDirs);
        this.testClasses.addAll(classpath);
    }

    @Override
    public void execute(JvmTestExecutionSpec spec, TestResultProcessor processor) {
        TestRetryConfiguration.Filter filter = configuration.getFilter();
        RetryConfig retryConfig = RetryConfig.normalized(configuration.getMaxRetries().get(), configuration.getMaxFailures().get(), true,
            filter.getIncludeClasses().get(), filter.getIncludeAnnotationClasses().get(), filter.getExcludeClasses().get(), filter.getExcludeAnnotationClasses().get(),
            configuration.getClassRetry().getIncludeClasses().get(), configuration.getClassRetry().getIncludeAnnotationClasses().get(), configuration.getFailOnSkippedAfterRetry().get());
        int maxRetries = retryConfig.getMaxRetries();
        int maxFailures = retryConfig.getMaxFailures();
        // No parent, so classes come only from the test class path and the bootstrap loader.
        try (URLClassLoader loader = new URLClassLoader(urls(), null)) {
            // The first round takes its own root; it holds failures back only if a retry can
            // follow.
            Round round = new Round(processor, null, maxRetries > 0, retryConfig, loader, Collections.emptyMap());
            try {
                delegate.execute(spec, round);
                // Stops after maxRetries, when nothing was held back, or when more tests failed
                // than maxFailures; with maxFailures 5, six failed tests end the retries.
                for (int retry = 1; retry <= maxRetries && !round.failed.isEmpty() && (maxFailures <= 0 || round.failedTests.size() <= maxFailures); retry++) {
                    Round previous = round;
                    // The last retry holds nothing back, so its results decide the outcome.
                    round = new Round(processor, previous.rootId, retry < maxRetries, retryConfig, loader, previous.failures);
                    delegate.execute(spec.copyWithTestFramework(spec.getTestFramework().copyWithFilters(filter(previous.failed.values(), retryConfig, loader))), round);
                    // Held-back tests that did not start again stay failed.
                    previous.failed.keySet().removeAll(round.ran);
                    nonRetriedTests.addAll(previous.failed.keySet());
                }
                // Not empty only when maxFailures ended the retries early.
                nonRetriedTests.addAll(round.failed.keySet());
            } finally {
                // The shared root completes once, after the last round, even when a round throws.
                if (round.rootId != null) {
                    processor.completed(round.rootId, round.rootCompleted != null ? round.rootCompleted : new TestCompleteEvent(System.currentTimeMillis()));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private URL[] urls() throws MalformedURLException {
        List<URL> urls = new ArrayList<>();
        for (File file : testClasses) {
            urls.add(file.toURI().toURL());
        }
        return urls.toArray(new URL[0]);
    }

    private DefaultTestFilter filter(Iterable<TestDescriptorInternal> tests, RetryConfig retryConfig, ClassLoader loader) {
        DefaultTestFilter filter = instantiator.newInstance(DefaultTestFilter.class);
        // A round that matches none of the tests must not fail the task.
        filter.setFailOnNoMatchingTests(false);
        for (TestDescriptorInternal test : tests) {
            // Cut at the first parenthesis, so "add(int, int)" selects every invocation of add.
            int parameters = test.getName().indexOf('(');
            // A null method name includes the whole class.
            filter.includeTest(test.getClassName(), retryConfig.isClassRetry(test.getClassName(), annotations(test, loader)) ? null
                : parameters < 0 ? test.getName() : test.getName().substring(0, parameters));
        }
        return filter;
    }

    /**
     * The annotations of the test's class; none when it cannot be loaded.
     */
    private static Annotation[] annotations(TestDescriptorInternal test, ClassLoader loader) {
        try {
            // Not initialized, so static code of the test class does not run here.
            return Class.forName(test.getClassName(), false, loader).getAnnotations();
        } catch (ClassNotFoundException | LinkageError e) {
            return new Annotation[0];
        }
    }

    private static String nameOf(TestDescriptorInternal test) {
        // Ids change each round, so tests are matched across rounds by this name.
        return test.getClassName() + "." + test.getName();
    }

    /**
     * Fails the task with the tests that failed, were reported as skipped to be run again, and
     * were not.
     */
    public void failWithNonRetriedTestsIfAny() {
        if (!nonRetriedTests.isEmpty()) {
            throw new GradleException("There were failing tests that were not retried: " + String.join(", ", nonRetriedTests));
        }
    }

    @Override
    public void stopNow() {
        delegate.stopNow();
    }

    /**
     * The results of one round, passed on under the first round's root, whose completion waits for
     * the last round.
     */
    private static final class Round implements TestResultProcessor {

        private final TestResultProcessor processor;
        private final boolean retrying;
        private final RetryConfig retryConfig;
        private final ClassLoader loader;
        private final Map<String, TestFailure> earlierFailures;
        private Object rootId;
        /**
         * rootId is the root all rounds report under; roundRootId is this round's own.
         */
        private Object roundRootId;
        private TestCompleteEvent rootCompleted;
        private final Map<Object, TestDescriptorInternal> tests = new HashMap<>();
        /**
         * Every leaf test that failed, held back or not; checked against maxFailures.
         */
        private final Set<Object> failedTests = new HashSet<>();
        private final Set<Object> failing = new HashSet<>();
        private final Map<String, TestDescriptorInternal> failed = new LinkedHashMap<>();
        private final Map<String, TestFailure> failures = new HashMap<>();
        private final Set<String> ran = new HashSet<>();

        Round(TestResultProcessor processor, Object rootId, boolean retrying, RetryConfig retryConfig, ClassLoader loader, Map<String, TestFailure> earlierFailures) {
            this.processor = processor;
            this.rootId = rootId;
            this.retrying = retrying;
            this.retryConfig = retryConfig;
            this.loader = loader;
            this.earlierFailures = earlierFailures;
        }

        @Override
        public void started(TestDescriptorInternal test, TestStartEvent event) {
            // Later rounds' roots are kept back; their children are moved under the first round's
            // root.
            if (event.getParentId() == null) {
                roundRootId = test.getId();
                if (rootId == null) {
                    rootId = roundRootId;
                    processor.started(test, event);
                }
                return;
            }
            // Only leaf tests count as run, failed or retried.
            if (!test.isComposite()) {
                tests.put(test.getId(), test);
                ran.add(nameOf(test));
            }
            processor.started(test, event.getParentId().equals(roundRootId) ? event.withParentId(rootId) : event);
        }

        @Override
        public void failure(Object testId, TestFailure failure) {
            TestDescriptorInternal test = tests.get(testId);
            if (test != null) {
                failedTests.add(testId);
            }
            // A held-back failure is not passed on; the test completes as skipped.
            if (retrying && test != null && retryConfig.isRetryable(test.getClassName(), annotations(test, loader))) {
                failing.add(testId);
                failures.put(nameOf(test), failure);
            } else {
                processor.failure(root(testId), failure);
            }
        }

        @Override
        public void completed(Object testId, TestCompleteEvent event) {
            TestDescriptorInternal test = tests.get(testId);
            TestFailure earlierFailure = test == null ? null : earlierFailures.get(nameOf(test));
            // Kept for execute to send after the last round.
            if (testId.equals(roundRootId)) {
                rootCompleted = event;
            } else if (failing.remove(testId)) {
                failed.put(nameOf(test), test);
                processor.completed(testId, new TestCompleteEvent(event.getEndTime(), TestResult.ResultType.SKIPPED));
            } else if (retryConfig.getFailOnSkippedAfterRetry() && earlierFailure != null && event.getResultType() == TestResult.ResultType.SKIPPED) {
                // Failed in the round before and skipped now: the earlier failure stands.
                processor.failure(testId, earlierFailure);
                processor.completed(testId, new TestCompleteEvent(event.getEndTime(), TestResult.ResultType.FAILURE));
            } else {
                processor.completed(testId, event);
            }
        }

        @Override
        public void output(Object testId, TestOutputEvent event) {
            processor.output(root(testId), event);
        }

        private Object root(Object testId) {
            return testId.equals(roundRootId) ? rootId : testId;
        }
    }
}
