/*
 * Runs inside the forked test JVM and turns JUnit Platform discovery and execution into launcher
 * protocol messages, written through one shared writer. discover builds a request from the
 * command's class names and filters, and returns one plan per child of each engine, with its
 * requirements and must-run marking. execute selects tests by unique id and passes itself to the
 * launcher as listener; the callbacks send a start and a result message per node and keep a stack
 * of running ids. The streams from output use that stack to send captured text under the innermost
 * running node. After the launcher returns, each failed test is walked up to its class to decide
 * whether and how it is retried.
 */
package com.torronix.enterprise.testdistribution.launcher.worker;

import com.torronix.enterprise.testdistribution.launcher.protocol.codec.MessageCodec;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.DiscoverTestsCommand;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.DiscoveryResultsMessage;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.ExecuteTestsCommand;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.FailureInfo;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.JvmOutputMessage;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.LauncherMessage;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.ProxyEventMessage;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.ProxyRequestMessage;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.ProxyResponseMessage;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestAbortMessage;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestExecutionStartedMessage;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestFailure;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestFailureMessage;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestFramework;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestId;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestInfo;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.MustRunTest;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestPlan;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestRequirement;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestResult;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestResultMessage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.time.Instant;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import org.junit.platform.engine.DiscoverySelector;
import org.junit.platform.engine.Filter;
import org.junit.platform.engine.FilterResult;
import org.junit.platform.engine.TestExecutionResult;
import org.junit.platform.engine.discovery.DiscoverySelectors;
import org.junit.platform.engine.support.descriptor.ClassSource;
import org.junit.platform.engine.support.descriptor.MethodSource;
import org.junit.platform.launcher.EngineFilter;
import org.junit.platform.launcher.LauncherDiscoveryRequest;
import org.junit.platform.launcher.PostDiscoveryFilter;
import org.junit.platform.launcher.TagFilter;
import org.junit.platform.launcher.TestExecutionListener;
import org.junit.platform.launcher.TestIdentifier;
import org.junit.platform.launcher.core.LauncherDiscoveryRequestBuilder;
import org.junit.platform.launcher.core.LauncherFactory;

/**
 * Discovers and runs tests with the JUnit Platform launcher and reports them in the launcher
 * protocol: one test plan per top-level container (a test class), and the start, output and end of
 * every test and container.
 */
final class JUnitPlatformRunner implements TestExecutionListener {

    /**
     * Shared by the command thread, the listener callbacks and the output streams; every write
     * goes through send.
     */
    private final MessageCodec.Writer writer;
    /**
     * Created once and reused by discover and by every execute call.
     */
    private final org.junit.platform.launcher.Launcher launcher = LauncherFactory.create();
    /**
     * The running tests, innermost first; output goes to the innermost.
     */
    private final Deque<TestId> running = new ArrayDeque<>();
    /**
     * Set to true at the start of each execute and cleared by any FAILED finish, whether of a test
     * or of a container; it is atomic because callbacks may come from more than one thread.
     */
    private final AtomicBoolean passed = new AtomicBoolean();
    /**
     * Holds only tests, not containers, that finished FAILED in the current execute; it is read in
     * execute after launcher.execute has returned.
     */
    private final List<TestIdentifier> failedTests = Collections.synchronizedList(new ArrayList<>());
    /**
     * The plan of the run in progress, set by testPlanExecutionStarted; execute needs it to look
     * up the parents of failed tests.
     */
    private volatile org.junit.platform.launcher.TestPlan executing;

    JUnitPlatformRunner(MessageCodec.Writer writer) {
        this.writer = writer;
    }

    LauncherMessage discover(DiscoverTestsCommand command) {
        try {
            // Each selected class name becomes a class selector; the command's tag, engine and
            // method filters are applied in request.
            List<DiscoverySelector> selectors = command.getSelectedClassNames().stream().map(DiscoverySelectors::selectClass).collect(Collectors.toList());
            org.junit.platform.launcher.TestPlan plan = launcher.discover(request(command, selectors));
            List<TestPlan> testPlans = new ArrayList<>();
            Set<MustRunTest> mustRunTests = new HashSet<>();
            // Roots are engines, and each direct child of an engine becomes its own plan with one
            // id. For example, an engine with children FooTest and BarTest yields two plans; the
            // methods below them are not listed, because selecting a class's unique id at
            // execution time selects its whole subtree.
            for (TestIdentifier engine : plan.getRoots()) {
                for (TestIdentifier container : plan.getChildren(engine)) {
                    TestId testId = TestId.create(container.getUniqueId());
                    testPlans.add(TestPlan.create(requirements(command, container), Collections.singletonList(testId)));
                    // Must-run criteria are checked only for children that have a class source;
                    // other containers are never marked.
                    if (testClass(container).filter(command.getMustRunCriteria()::matches).isPresent()) {
                        mustRunTests.add(MustRunTest.of(testId));
                    }
                }
            }
            return DiscoveryResultsMessage.create(testPlans, mustRunTests);
        } catch (RuntimeException | LinkageError e) {
            // A RuntimeException or a LinkageError such as NoClassDefFoundError from a selected
            // class becomes a failed discovery result instead of ending the command loop.
            return DiscoveryResultsMessage.failed(FailureInfo.from(e));
        }
    }

    /**
     * Runs the tests once; of the failed ones, those that the retry settings let run again are
     * reported with what selects them again: the test, or the class that runs again as a whole.
     */
    LauncherMessage execute(ExecuteTestsCommand command) {
        // Sent before any state is reset or any test runs.
        send(TestExecutionStartedMessage.create());
        // Resets per-run state so that a runner reused for several execute commands reports only
        // on this run.
        passed.set(true);
        failedTests.clear();
        try {
            List<DiscoverySelector> selectors = command.getTestIds().stream().map(id -> DiscoverySelectors.selectUniqueId(id.getValue())).collect(Collectors.toList());
            // Blocks until the run ends. Because this object is the listener, passed and
            // failedTests are complete by the time the loop below reads them.
            launcher.execute(request(command.getCommand(), selectors), this);
            Set<TestId> failedRetryableTests = new LinkedHashSet<>();
            Set<TestId> retrySelectors = new LinkedHashSet<>();
            for (TestIdentifier test : failedTests) {
                Optional<TestIdentifier> container = Optional.of(test);
                // Climbs parents until it reaches a node with a class source. For example, a
                // failed [class:FooTest]/[method:bar()] stops at [class:FooTest]. If no ancestor
                // has a class source, container becomes empty and the test is not retried.
                while (container.isPresent() && !testClass(container.get()).isPresent()) {
                    container = executing.getParent(container.get());
                }
                Optional<Class<?>> type = container.flatMap(JUnitPlatformRunner::testClass);
                // Retryability is judged by the enclosing class's name and annotations, never by
                // the method's.
                if (type.isPresent() && command.getRetryConfig().isRetryable(type.get().getName(), type.get().getAnnotations())) {
                    failedRetryableTests.add(TestId.create(test.getUniqueId()));
                    // The selector is the class container's id when the whole class is retried,
                    // otherwise the test's own id. For example, two failed methods of a
                    // class-retry class give two failed tests but only one selector, because the
                    // set drops the duplicate.
                    retrySelectors.add(TestId.create((command.getRetryConfig().isClassRetry(type.get().getName(), type.get().getAnnotations()) ? container.get() : test).getUniqueId()));
                }
            }
            // Zero is always reported as the retry count here. passed also reflects failures that
            // are not retryable and failed containers.
            return TestResultMessage.create(passed.get(), 0, failedRetryableTests, retrySelectors);
        } catch (RuntimeException | LinkageError e) {
            // A failure from the launcher or while resolving retries becomes a failure message
            // rather than escaping to the command loop.
            return TestFailureMessage.create(FailureInfo.from(e), true);
        }
    }

    @Override
    public void testPlanExecutionStarted(org.junit.platform.launcher.TestPlan testPlan) {
        // Called by the launcher before any node callbacks, so the plan is set before failures are
        // resolved.
        executing = testPlan;
    }

    private static LauncherDiscoveryRequest request(DiscoverTestsCommand command, List<DiscoverySelector> selectors) {
        TestFramework framework = command.getFramework();
        List<Filter<?>> filters = new ArrayList<>();
        // Each tag or engine filter is added only when its list has entries, so an empty list
        // leaves that dimension unfiltered.
        if (!framework.getIncludeTags().isEmpty()) {
            filters.add(TagFilter.includeTags(new ArrayList<>(framework.getIncludeTags())));
        }
        if (!framework.getExcludeTags().isEmpty()) {
            filters.add(TagFilter.excludeTags(new ArrayList<>(framework.getExcludeTags())));
        }
        if (!framework.getIncludeEngines().isEmpty()) {
            filters.add(EngineFilter.includeEngines(new ArrayList<>(framework.getIncludeEngines())));
        }
        if (!framework.getExcludeEngines().isEmpty()) {
            filters.add(EngineFilter.excludeEngines(new ArrayList<>(framework.getExcludeEngines())));
        }
        // Only nodes with a method source are tested against the command's test filters, using
        // their class and method names; engines, classes and other nodes always pass.
        filters.add((PostDiscoveryFilter) descriptor -> {
            Optional<MethodSource> method = descriptor.getSource().filter(MethodSource.class::isInstance).map(MethodSource.class::cast);
            return FilterResult.includedIf(!method.isPresent() || command.getTestFilters().matches(method.get().getClassName(), method.get().getMethodName()));
        });
        // The configuration parameters are passed through to the engines unchanged.
        return LauncherDiscoveryRequestBuilder.request()
            .selectors(selectors)
            .filters(filters.toArray(new Filter<?>[0]))
            .configurationParameters(command.getConfigurationParameters())
            .build();
    }

    /**
     * Empty when the node has no source or its source is not a ClassSource.
     */
    private static Optional<Class<?>> testClass(TestIdentifier container) {
        return container.getSource().filter(ClassSource.class::isInstance).map(source -> ((ClassSource) source).getJavaClass());
    }

    private static Set<TestRequirement> requirements(DiscoverTestsCommand command, TestIdentifier container) {
        // One, both or neither requirement may be set, and a container without a class source
        // always gets an empty set.
        Set<TestRequirement> requirements = EnumSet.noneOf(TestRequirement.class);
        Optional<Class<?>> type = testClass(container);
        if (type.isPresent()) {
            if (command.getLocalExecutionCriteria().matches(type.get())) {
                requirements.add(TestRequirement.LOCAL_EXECUTION);
            }
            if (command.getRemoteExecutionCriteria().matches(type.get())) {
                requirements.add(TestRequirement.REMOTE_EXECUTION);
            }
        }
        return requirements;
    }

    /**
     * Engines are left out: several sessions run the same engine at once, while every test and
     * container below it belongs to one partition.
     */
    @Override
    public void executionStarted(TestIdentifier identifier) {
        if (!identifier.getParentId().isPresent()) {
            return;
        }
        // The start message carries the time, the id, the node info and the calling thread's id.
        // The id is pushed only after that message is sent, so text sent under this id always
        // follows its start.
        TestId testId = TestId.create(identifier.getUniqueId());
        TestId parentId = identifier.getParentId().map(TestId::create).orElse(null);
        send(ProxyResponseMessage.create(Instant.now(), testId, TestInfo.create(parentId, type(identifier), technicalName(identifier), identifier.getDisplayName()),
            Thread.currentThread().getId()));
        // Guarded by its own monitor because output streams may flush on other threads.
        synchronized (running) {
            running.push(testId);
        }
    }

    @Override
    public void executionFinished(TestIdentifier identifier, TestExecutionResult result) {
        if (!identifier.getParentId().isPresent()) {
            return;
        }
        TestId testId = TestId.create(identifier.getUniqueId());
        synchronized (running) {
            // Removed by equality rather than popped, because with parallel execution the
            // finishing node need not be on top.
            running.remove(testId);
        }
        // A failure is attached whenever the result carries a throwable, including for ABORTED.
        TestFailure failure = result.getThrowable().map(throwable -> TestFailure.of(FailureInfo.from(throwable))).orElse(null);
        // Mapped by enum name: JUnit's SUCCESSFUL, ABORTED and FAILED all exist in
        // TestResult.Status, and valueOf would throw for any name missing there.
        TestResult.Status status = TestResult.Status.valueOf(result.getStatus().name());
        if (status == TestResult.Status.FAILED) {
            passed.set(false);
            // A failed container clears passed but is not added to failedTests, so only tests
            // enter retry resolution.
            if (identifier.isTest()) {
                failedTests.add(identifier);
            }
        }
        send(ProxyRequestMessage.create(Instant.now(), testId, TestResult.create(status, failure)));
    }

    @Override
    public void executionSkipped(TestIdentifier identifier, String reason) {
        // A skipped node goes through the start path, so its info message is sent, and is then
        // removed at once so it does not stay on the running stack.
        executionStarted(identifier);
        synchronized (running) {
            running.remove(TestId.create(identifier.getUniqueId()));
        }
        send(ProxyRequestMessage.create(Instant.now(), TestId.create(identifier.getUniqueId()), TestResult.create(TestResult.Status.SKIPPED)));
    }

    /**
     * Tests are checked first, and a container is CLASS only when its source is a class. Engines
     * never reach this method because executionStarted returns early for them.
     */
    private static TestInfo.Type type(TestIdentifier identifier) {
        if (identifier.isTest()) {
            return TestInfo.Type.TEST;
        } else if (identifier.getSource().filter(ClassSource.class::isInstance).isPresent()) {
            return TestInfo.Type.CLASS;
        }
        return TestInfo.Type.OTHER;
    }

    /**
     * The class name of a class, {@code method(parameter types)} of a method, else the display name.
     */
    private static String technicalName(TestIdentifier identifier) {
        // A source that is neither a class nor a method maps to null, which empties the Optional
        // and falls back to the display name. For example, a method bar with parameter types "int,
        // java.lang.String" gives "bar(int, java.lang.String)".
        return identifier.getSource()
            .map(source -> source instanceof ClassSource ? ((ClassSource) source).getClassName()
                : source instanceof MethodSource ? ((MethodSource) source).getMethodName() + "(" + ((MethodSource) source).getMethodParameterTypes() + ")" : null)
            .orElse(identifier.getDisplayName());
    }

    OutputStream output(TestAbortMessage.Destination destination) {
        // Buffers text line by line and sends each line to the innermost running node, or as plain
        // JVM output when nothing runs.
        return new ByteArrayOutputStream() {
            @Override
            public synchronized void write(int b) {
                super.write(b);
                // A line is sent, newline included, as soon as its newline arrives; a partial line
                // waits for the next explicit flush.
                if (b == '\n') {
                    flush();
                }
            }

            @Override
            public synchronized void write(byte[] bytes, int offset, int length) {
                // Bulk writes are fed through byte by byte so that embedded newlines split them;
                // "a\nb\n" becomes two messages, "a\n" and "b\n".
                for (int i = offset; i < offset + length; i++) {
                    write(bytes[i]);
                }
            }

            @Override
            public synchronized void flush() {
                // A flush with nothing buffered sends nothing.
                if (size() > 0) {
                    String text = toString();
                    // The buffer is cleared before sending so that the same text cannot be sent
                    // twice.
                    reset();
                    TestId testId;
                    synchronized (running) {
                        // Peeks, not pops: the node stays running and may receive more output.
                        testId = running.peek();
                    }
                    send(testId == null ? JvmOutputMessage.create(destination, text) : ProxyEventMessage.create(testId, destination, text));
                }
            }
        };
    }

    private void send(LauncherMessage message) {
        try {
            writer.write(message);
        } catch (IOException e) {
            // Rethrown unchecked because the listener callbacks and the stream overrides that call
            // send cannot throw IOException.
            throw new UncheckedIOException(e);
        }
    }
}
