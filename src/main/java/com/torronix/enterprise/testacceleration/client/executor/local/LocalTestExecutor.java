/*
 * Runs one forked test JVM at a time for a local agent, with every open, execute and close step
 * queued on one single-thread executor named after the agent. Because of that queue, the steps run
 * in the order they are submitted and share the session, sessionId and coverageFiles fields
 * without locks. execute uses the session that openSession set, so a session must be opened first.
 * execute forwards the launcher's messages through report and turns its ending message into a
 * finished event through finished. closeSession ends the JVM and hands each coverage file that was
 * written to the output handler as a fragment.
 */
package com.torronix.enterprise.testacceleration.client.executor.local;

import com.torronix.enterprise.java.concurrent.ThreadPools;
import com.torronix.enterprise.testacceleration.client.api.TestAccelerationException;
import com.torronix.enterprise.testacceleration.client.execution.TestAccelerationRequest;
import com.torronix.enterprise.testacceleration.client.executor.ExecutorEventListener;
import com.torronix.enterprise.testacceleration.client.executor.TestExecutor;
import com.torronix.enterprise.testacceleration.client.executor.TestPartition;
import com.torronix.enterprise.testacceleration.client.executor.event.PartitionFinishedEvent;
import com.torronix.enterprise.testacceleration.client.executor.event.PartitionStartedEvent;
import com.torronix.enterprise.testacceleration.client.output.OutputHandler;
import com.torronix.enterprise.testacceleration.client.session.AgentIdentity;
import com.torronix.enterprise.testacceleration.client.session.Execution;
import com.torronix.enterprise.testacceleration.client.session.Session;
import com.torronix.enterprise.testdistribution.launcher.JvmOutputListener;
import com.torronix.enterprise.testdistribution.launcher.Launcher;
import com.torronix.enterprise.testdistribution.launcher.LauncherHooks;
import com.torronix.enterprise.testdistribution.launcher.TestLauncher;
import com.torronix.enterprise.testdistribution.launcher.javaexec.ForkOptions;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.ExecuteTestsCommand;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.FailureInfo.FailureFactory;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.LauncherMessage;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.ProxyEventMessage;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.ProxyRequestMessage;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.ProxyResponseMessage;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.SessionId;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestExecutionStartedMessage;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestFailureMessage;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestResultMessage;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Clock;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutorService;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

/**
 * A local executor: each session is a test JVM forked from the request's fork options, and runs
 * partitions on command; the session runs their failed tests again as their retry context says.
 * With a JaCoCo destination, each session writes its coverage to a file of its own, which becomes
 * an output fragment of the session when it closes.
 */
final class LocalTestExecutor implements TestExecutor {

    /**
     * Built from the constructor's number and hostname; its name also names the executor thread.
     */
    private final AgentIdentity identity;
    private final Launcher launcher;
    private final TestAccelerationRequest request;
    private final Clock clock;
    private final FailureFactory throwableFactory;
    /**
     * Every asynchronous step runs on this one thread, which keeps the steps in order and keeps
     * the mutable fields below confined to one thread.
     */
    private final ExecutorService thread;
    /**
     * Set by openSession and cleared by closeSession.
     */
    @Nullable
    private TestLauncher.Session session;
    /**
     * Kept so that closeSession can name fragments after the session.
     */
    @Nullable
    private SessionId sessionId;
    /**
     * One path is added each time forkOptions runs with a destination. A path's index becomes the
     * suffix of its fragment name.
     */
    private final List<Path> coverageFiles = new ArrayList<>();

    LocalTestExecutor(int number, String hostname, Launcher launcher, TestAccelerationRequest request, Clock clock, FailureFactory throwableFactory) {
        this.identity = AgentIdentity.local(number, hostname);
        this.launcher = launcher;
        this.request = request;
        this.clock = clock;
        this.throwableFactory = throwableFactory;
        this.thread = ThreadPools.singleThreadExecutor(identity.getName());
    }

    @Override
    public AgentIdentity getAgentIdentity() {
        return identity;
    }

    @Override
    public CompletableFuture<Boolean> openSession(SessionId sessionId, JvmOutputListener outputListener) {
        // If startSession is interrupted, the interrupt flag is restored and the future completes
        // with false instead of failing.
        return CompletableFuture.supplyAsync(() -> {
            try {
                this.sessionId = sessionId;
                // forkOptions may throw UncheckedIOException; it is not caught here, so the
                // returned future completes exceptionally.
                session = launcher.startSession(sessionId, forkOptions(), outputListener, LauncherHooks.DEFAULT);
                return true;
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }, thread);
    }

    /**
     * The request's fork options, with the JaCoCo agent writing to a new file of this session.
     */
    private ForkOptions forkOptions() {
        // Without a JaCoCo destination, the request's options are used unchanged and no coverage
        // file is tracked.
        ForkOptions forkOptions = request.getForkOptions();
        Path destination = request.getDestination();
        if (destination == null) {
            return forkOptions;
        }
        Path coverageFile;
        try {
            // The temporary file only supplies a unique name, prefixed by the destination's file
            // name, for example "test.exec…fragment". It is deleted at once, so the file exists
            // later only if the JVM writes coverage, which closeSession checks.
            coverageFile = Files.createTempFile(destination.getFileName().toString(), ".fragment");
            Files.delete(coverageFile);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // The path is tracked even if no argument names the destination; closeSession then finds
        // no file and skips it.
        coverageFiles.add(coverageFile);
        // The destination is made absolute and normalized so that withCoverageFile can compare it
        // with each destfile resolved against the working directory.
        List<String> jvmArguments = forkOptions.getJvmArguments().stream()
            .map(argument -> withCoverageFile(argument, destination.toAbsolutePath().normalize(), forkOptions.getWorkingDirectory(), coverageFile))
            .collect(Collectors.toList());
        return forkOptions.withJvmArguments(jvmArguments);
    }

    /**
     * A JaCoCo agent argument that writes to the destination, resolved against the working
     * directory, writes to the session's file instead.
     */
    private static String withCoverageFile(String argument, Path destination, Path workingDirectory, Path coverageFile) {
        // Example: with working directory /p and destination /p/build/test.exec,
        // "-javaagent:/a/agent.jar=destfile=build/test.exec,append=true" becomes
        // "-javaagent:/a/agent.jar=destfile=<coverageFile>,append=true". The options are
        // everything after the first '='.
        int equalsIndex = argument.indexOf('=');
        // Any argument that is not a javaagent, or that has no options, passes through unchanged.
        if (!argument.startsWith("-javaagent:") || equalsIndex < 0) {
            return argument;
        }
        List<String> agentOptions = new ArrayList<>();
        for (String option : argument.substring(equalsIndex + 1).split(",")) {
            // A relative destfile is resolved against the working directory; an absolute one
            // resolves to itself. Only a destfile equal to the destination is redirected, and
            // other options are left as they are.
            boolean toDestination = option.startsWith("destfile=") && workingDirectory.resolve(option.substring("destfile=".length())).normalize().equals(destination);
            agentOptions.add(toDestination ? "destfile=" + coverageFile : option);
        }
        return argument.substring(0, equalsIndex + 1) + String.join(",", agentOptions);
    }

    @Override
    public CompletableFuture<Result> execute(SessionId sessionId, TestPartition partition, ExecutorEventListener listener) {
        // One Execution, built from the session, this agent and the partition number, is used for
        // every event of this run.
        Execution execution = Execution.create(Session.create(sessionId, identity), partition.getNumber());
        return CompletableFuture.supplyAsync(() -> {
            LauncherMessage end;
            try {
                // Blocks the executor thread until the JVM reports an ending message, or returns
                // null if the JVM ends without one. Each message in between goes to report.
                end = session.execute(ExecuteTestsCommand.create(request.getDiscoverTestsCommand(), partition.getTestPlan().getTestIds(), partition.retryContext()),
                    message -> report(message, partition, listener, execution));
            } catch (InterruptedException e) {
                // An interrupted run is reported as CANCELLED with zero retries, and the future
                // completes normally with CANCELLED.
                Thread.currentThread().interrupt();
                finished(listener, execution, PartitionFinishedEvent.Result.Status.CANCELLED, 0, null);
                return Result.CANCELLED;
            }
            // A result message ends the run normally: PASSED or NOT_PASSED, with the retries the
            // JVM reports.
            if (end instanceof TestResultMessage) {
                finished(listener, execution, ((TestResultMessage) end).isPassed() ? PartitionFinishedEvent.Result.Status.PASSED : PartitionFinishedEvent.Result.Status.NOT_PASSED,
                    ((TestResultMessage) end).getRetries(), null);
                return Result.COMPLETED;
            }
            // A null end means the JVM ended with no ending message and becomes ERROR. Otherwise
            // the end is taken as a failure message, and its converted cause is reported as
            // FAILURE.
            TestAccelerationException failure = end == null
                ? new TestAccelerationException("The test JVM of session " + sessionId + " ended unexpectedly")
                : new TestAccelerationException("Tests of partition " + partition.getNumber() + " could not run", ((TestFailureMessage) end).getFailure().convert(throwableFactory));
            finished(listener, execution, end == null ? PartitionFinishedEvent.Result.Status.ERROR : PartitionFinishedEvent.Result.Status.FAILURE, 0, failure);
            // The listener hears of the failure before the future fails with it.
            throw new CompletionException(failure);
        }, thread);
    }

    private void report(LauncherMessage message, TestPartition partition, ExecutorEventListener listener, Execution execution) {
        // Only these four message kinds reach the listener; any other message is ignored. The
        // started event carries the current time, the partition's test ids, a zero duration and
        // the partition's attempt.
        if (message instanceof TestExecutionStartedMessage) {
            listener.onExecutionEvent(execution, PartitionStartedEvent.create(clock.instant(), partition.getTestPlan().getTestIds(), Duration.ZERO, partition.attempt()));
        } else if (message instanceof ProxyResponseMessage) {
            listener.onProxyResponse(execution, (ProxyResponseMessage) message);
        } else if (message instanceof ProxyEventMessage) {
            listener.onProxyEvent(execution, (ProxyEventMessage) message);
        } else if (message instanceof ProxyRequestMessage) {
            listener.onProxyRequest(execution, (ProxyRequestMessage) message);
        }
    }

    private void finished(ExecutorEventListener listener, Execution execution, PartitionFinishedEvent.Result.Status status, int retries, @Nullable Throwable failure) {
        // The same event goes first to onTestCompleted and then to onExecutionEvent.
        PartitionFinishedEvent event = PartitionFinishedEvent.create(clock.instant(), status, retries, failure);
        listener.onTestCompleted(execution, event);
        listener.onExecutionEvent(execution, event);
    }

    /**
     * Ends the JVM and hands the coverage of the session's JVMs, if they wrote any, to the output
     * handler.
     */
    @Override
    public CompletableFuture<Boolean> closeSession(OutputHandler outputHandler) {
        // Queued behind any running execute, so the JVM closes only after that execute has ended.
        return CompletableFuture.supplyAsync(() -> {
            if (session != null) {
                session.close();
                session = null;
            }
            try {
                // Fragments are named "<sessionId>-0", "<sessionId>-1" and so on, one for each
                // tracked file. If a read or delete fails, the remaining files are skipped and the
                // future fails with UncheckedIOException.
                for (int i = 0; i < coverageFiles.size(); i++) {
                    if (Files.exists(coverageFiles.get(i))) {
                        // The destination is not null here, because paths are only tracked when
                        // forkOptions finds a destination.
                        outputHandler.addFragment(request.getDestination(), sessionId + "-" + i, Files.readAllBytes(coverageFiles.get(i)));
                        Files.delete(coverageFiles.get(i));
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return true;
        }, thread);
    }

    @Override
    public void shutdown() {
        // Stops the thread from taking new steps; steps already queued still run.
        thread.shutdown();
    }
}
