/*
 * Runs queued test partitions on pooled test sessions and waits for all of them. PartitionRunner
 * polls partitions and takes a session that passes every limit check from the pool. It starts each
 * partition asynchronously and offers the session back once that partition completes. The
 * coordinator then joins all started executions and rethrows a failure held by the progress
 * tracker. An interrupt from any point becomes an InterruptedException, and the pool is closed
 * only after this wait.
 */
package com.torronix.enterprise.testacceleration.client.execution;

import com.torronix.enterprise.java.util.ComparableDuration;
import com.torronix.enterprise.testacceleration.client.executor.ExecutorEventListener;
import com.torronix.enterprise.testacceleration.client.executor.ExecutorSubscription;
import com.torronix.enterprise.testacceleration.client.executor.TestPartition;
import com.torronix.enterprise.testacceleration.client.output.OutputHandler;

import java.time.Clock;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

public final class TestExecutionCoordinator implements ExecutionStep {

    private final OutputHandler outputHandler;
    private final ExecutionListener listener;
    private final Clock clock;
    /**
     * One provider is created per coordinator and handed to every session pool that this
     * coordinator builds.
     */
    private final SessionIdProvider sessionIdProvider = new SessionIdProvider();

    public TestExecutionCoordinator(OutputHandler outputHandler, ExecutionListener listener, Clock clock) {
        this.outputHandler = outputHandler;
        this.listener = listener;
        this.clock = clock;
    }

    @Override
    public void execute(AbstractTestAccelerationContext context) throws InterruptedException {
        ProgressTracker progressTracker = context.getProgressTracker();
        PartitionQueue partitionQueue = new PartitionQueue(progressTracker);
        TestExecutorQueue executorQueue = context.getExecutorQueue();

        try (TestSessionPool sessionPool = new TestSessionPool(
                partitionQueue, executorQueue, progressTracker, outputHandler, sessionIdProvider, listener, clock)) {
            // runPartitions returns the executions started so far even if scheduling was
            // interrupted, so those still get joined below.
            List<CompletableFuture<?>> partitionExecutions =
                    new PartitionRunner(context, partitionQueue, sessionPool).runPartitions();

            // Wait for all partitions to finish, then rethrow any recorded failure.
            runAndRethrow(() -> {
                TestExecutionCoordinator.awaitAll(partitionExecutions);
                progressTracker.getFailure().ifPresent(failure -> {throw failure;});
            });
        }
    }

    private static void awaitAll(List<CompletableFuture<?>> partitionExecutions) {
        // join is not interruptible; if any execution failed, it throws a CompletionException,
        // which runAndRethrow catches as a RuntimeException.
        CompletableFuture.allOf(partitionExecutions.toArray(new CompletableFuture[0])).join();
    }

    private static void runAndRethrow(Runnable action) throws InterruptedException {
        // Reading the flag clears it, so the action runs with the flag cleared while the earlier
        // interrupt is still remembered. An interrupt restored by runPartitions is caught here, so
        // all started partitions are awaited before the InterruptedException is thrown.
        boolean interruptedBefore = Thread.interrupted();
        RuntimeException failure = null;
        try {
            action.run();
        } catch (RuntimeException caught) {
            failure = caught;
        }

        boolean interrupted = interruptedBefore || Thread.interrupted();
        if (interrupted) {
            // Interruption wins over a failure; for example, an interrupt plus a failed partition
            // gives an InterruptedException with the CompletionException suppressed.
            InterruptedException interruptedException = new InterruptedException();
            if (failure != null) {
                interruptedException.addSuppressed(failure);
            }
            throw interruptedException;
        } else if (failure != null) {
            throw failure;
        }
    }

    class PartitionRunner {

        private final PartitionQueue partitionQueue;
        private final TestSessionPool sessionPool;
        private final Duration acquireTimeout;
        private final ExecutorSubscription partitionExecutor;
        /**
         * Null for either limit below means no limit.
         */
        private final Long maxTotalTests;
        private final Integer maxPartitionsPerSession;
        private final Duration maxRemoteSessionDuration;

        PartitionRunner(
                AbstractTestAccelerationContext context,
                PartitionQueue partitionQueue,
                TestSessionPool sessionPool) {
            final DistributionConfig distributionConfig = context.getRequest().getTestDistributionConfig();
            this.partitionQueue = partitionQueue;
            this.sessionPool = sessionPool;
            this.acquireTimeout = distributionConfig.getWaitTimeout();
            this.partitionExecutor = context.getPartitionExecutor();
            this.maxTotalTests = context.getRequest().getMaxTotalTests();
            this.maxPartitionsPerSession = distributionConfig.getMaxPartitionsPerRemoteSession();
            this.maxRemoteSessionDuration = distributionConfig.getMaxRemoteSessionDuration();
        }

        List<CompletableFuture<?>> runPartitions() {
            List<CompletableFuture<?>> partitionExecutions = new ArrayList<>();
            try {
                schedulePartitions(partitionExecutions);
            } catch (InterruptedException ex) {
                // Scheduling stops, the executor subscription is cancelled and the interrupt flag
                // is restored for the coordinator to see.
                partitionExecutor.cancel();
                Thread.currentThread().interrupt();
            }
            return partitionExecutions;
        }

        private void schedulePartitions(
                List<CompletableFuture<?>> partitionExecutions)
                throws InterruptedException {
            Optional<TestPartition> nextPartition;
            while ((nextPartition = partitionQueue.poll()).isPresent()) {
                final TestPartition partition = nextPartition.get();
                // takeSession returns empty once the run stopped, finished or failed; the partition
                // is then left.
                Optional<TestSession> session = sessionPool.takeSession(acquireTimeout, partitionExecutor, candidateSession -> canRun(partition, candidateSession));
                session
                        .map(s -> schedulePartition(partition, s))
                        .ifPresent(partitionExecutions::add);
            }
        }

        private CompletableFuture<Void> schedulePartition(
                TestPartition partition,
                TestSession session) {

            // Each partition gets its own SkippedTestReporter around an adapter over the shared
            // listener.
            final ExecutorEventListener execution = new SkippedTestReporter(new ListenerAdapter(listener), clock);

            // thenRun runs only if the execution completes normally, so the session goes back to
            // the pool only when its partition did not fail.
            return session.executePartition(partition, execution)
                    .thenRun(() -> sessionPool.offerSession(session));
        }

        private boolean canRun(TestPartition partition, TestSession session) {
            return !isBlocked(partition, session);
        }

        /**
         * A session is rejected for a partition if any one of the four checks holds.
         */
        private boolean isBlocked(TestPartition partition, TestSession session) {
            return exceedsSessionLimit(partition, session)
                    || exceedsTotalLimit(partition, session)
                    || exceedsMaxPartitionsPerSession(session)
                    || exceedsMaxRemoteSessionDuration(session);
        }

        // A partition that needs a new session cannot run on a session that already executed tests.
        private boolean exceedsSessionLimit(TestPartition partition, TestSession session) {
            return partition.requiresNewSession() && session.countTests() > 0;
        }

        private boolean exceedsTotalLimit(TestPartition partition, TestSession session) {
            // For example, with a limit of 100, a session that ran 80 tests cannot take a 30-test
            // partition (110 > 100), but a 20-test partition reaching exactly 100 is allowed.
            return maxTotalTests != null && session.countTests() + partition.getTestCount() > maxTotalTests;
        }

        /**
         * Only remote sessions are counted; with a limit of 3, a session that has run 3 partitions
         * is rejected.
         */
        private boolean exceedsMaxPartitionsPerSession(TestSession session) {
            // This limit counts partitions already run on one reusable session.
            // At the limit, that session accepts no more partitions.
            return maxPartitionsPerSession != null && session.isRemote() && session.partitionCount() >= maxPartitionsPerSession;
        }

        private boolean exceedsMaxRemoteSessionDuration(TestSession session) {
            // Only a remote session that already ran a partition can expire; for example, with a
            // 10 minute limit, a session started 12 minutes ago with one partition is rejected,
            // while an unused one is not.
            return maxRemoteSessionDuration != null && session.isRemote() && session.partitionCount() > 0
                    && ComparableDuration.of(Duration.between(session.getStartTime(), clock.instant())).isLongerThan(maxRemoteSessionDuration);
        }
    }

}
