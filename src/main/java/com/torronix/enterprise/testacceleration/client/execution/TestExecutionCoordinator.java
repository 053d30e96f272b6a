package com.torronix.enterprise.testacceleration.client.execution;

import com.torronix.enterprise.java.util.ComparableDuration;
import com.torronix.enterprise.testacceleration.client.executor.PartitionExecutor;
import com.torronix.enterprise.testacceleration.client.executor.TestPartition;
import com.torronix.enterprise.testacceleration.client.output.OutputHandler;

import java.time.Clock;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

/**
 * Pulls partitions from a queue, runs each on a pooled session that accepts it, and then waits for
 * all of them before reporting any failure.
 */
public final class TestExecutionCoordinator implements ExecutionStep {

    private final OutputHandler outputHandler;
    private final ExecutionListener listener;
    private final Clock clock;
    private final PartitionStateTracker tracker = new PartitionStateTracker();

    public TestExecutionCoordinator(OutputHandler outputHandler, ExecutionListener listener, Clock clock) {
        this.outputHandler = outputHandler;
        this.listener = listener;
        this.clock = clock;
    }

    @Override
    public void execute(AbstractTestAccelerationContext context) throws InterruptedException {
        ProgressTracker progressTracker = context.getProgressTracker();
        PartitionQueue partitionQueue = new PartitionQueue(progressTracker);
        PartitionRescheduler rescheduler =
                PartitionRescheduler.create(context.getRequest().getReschedulingPolicy(), progressTracker, partitionQueue, context.getReschedulingState());
        TestExecutorQueue executorQueue = context.getExecutorQueue();

        // The pool is closed only after every partition has finished or failed, because awaitAll
        // runs inside this block.
        try (SessionPool sessionPool = new SessionPool(
                partitionQueue, executorQueue, progressTracker, outputHandler, tracker, listener, clock)) {
            List<CompletableFuture<?>> partitionExecutions =
                    new PartitionRunner(context, partitionQueue, sessionPool).runPartitions(rescheduler);

            // Wait for all partitions to finish, then rethrow any recorded failure.
            runAndRethrow(() -> {
                TestExecutionCoordinator.awaitAll(partitionExecutions);
                progressTracker.getFailure().ifPresent(failure -> {throw failure;});
            });
        }
    }

    private static void awaitAll(List<CompletableFuture<?>> partitionExecutions) {
        // join throws a CompletionException for the first failed partition; the caller's handler
        // then turns it into InterruptedException or rethrows it.
        CompletableFuture.allOf(partitionExecutions.toArray(new CompletableFuture[0])).join();
    }

    /**
     * Interruption takes priority over failure: if the thread was interrupted before or during the
     * action, an InterruptedException is thrown with any failure attached as suppressed.
     */
    private static void runAndRethrow(Runnable action) throws InterruptedException {
        // This clears the interrupt flag so that join can block instead of failing straight away;
        // the flag is then checked again after the action runs.
        boolean interruptedBefore = Thread.interrupted();
        RuntimeException failure = null;
        try {
            action.run();
        } catch (RuntimeException caught) {
            failure = caught;
        }

        boolean interrupted = interruptedBefore || Thread.interrupted();
        if (interrupted) {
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
        private final SessionPool sessionPool;
        private final Duration acquireTimeout;
        private final PartitionExecutor partitionExecutor;
        private final Long maxTotalTests;
        private final Integer maxSessions;
        private final Duration maxIdleTime;

        PartitionRunner(
                AbstractTestAccelerationContext context,
                PartitionQueue partitionQueue,
                SessionPool sessionPool) {
            final DistributionConfig distributionConfig = context.getRequest().getDistributionConfig();
            this.partitionQueue = partitionQueue;
            this.sessionPool = sessionPool;
            this.acquireTimeout = distributionConfig.getWaitTimeout();
            this.partitionExecutor = context.getPartitionExecutor();
            this.maxTotalTests = context.getRequest().getMaxTotalTests();
            this.maxSessions = distributionConfig.getMaxSessions();
            this.maxIdleTime = distributionConfig.getMaxIdleTime();
        }

        List<CompletableFuture<?>> runPartitions(PartitionRescheduler rescheduler) {
            List<CompletableFuture<?>> partitionExecutions = new ArrayList<>();
            try {
                schedulePartitions(partitionExecutions, rescheduler);
            } catch (InterruptedException ex) {
                // On interrupt, running work is cancelled and the flag is set again, so the
                // partitions already scheduled are still returned and awaited.
                partitionExecutor.cancel();
                Thread.currentThread().interrupt();
            }
            return partitionExecutions;
        }

        private void schedulePartitions(
                List<CompletableFuture<?>> partitionExecutions,
                PartitionRescheduler rescheduler)
                throws InterruptedException {
            Optional<TestPartition> nextPartition;
            while ((nextPartition = partitionQueue.poll()).isPresent()) {
                final TestPartition partition = nextPartition.get();
                // acquire may return empty, for example on timeout; that partition is then skipped
                // without being rescheduled here.
                Optional<TestSession> session = sessionPool.acquire(acquireTimeout, partitionExecutor, candidateSession -> canRun(partition, candidateSession));
                session
                        .map(s -> schedulePartition(partition, s, rescheduler))
                        .ifPresent(partitionExecutions::add);
            }
        }

        private CompletableFuture<Void> schedulePartition(
                TestPartition partition,
                TestSession session,
                PartitionRescheduler rescheduler) {

            final RescheduleCallback rescheduledCallback = new RescheduleCallback(partition, rescheduler);
            final ExecutionCallbacks callbacks = new ExecutionCallbacks(new ListenerAdapter(listener), rescheduledCallback);
            final TimedExecution execution = new TimedExecution(callbacks, clock);

            return session.run(partition, execution)
                    .thenRun(() -> sessionPool.release(session));
        }

        private boolean canRun(TestPartition partition, TestSession session) {
            return !isBlocked(partition, session);
        }

        private boolean isBlocked(TestPartition partition, TestSession session) {
            return exceedsSessionLimit(partition, session)
                    || exceedsTotalLimit(partition, session)
                    || exceedsMaxSessions(session)
                    || exceedsMaxIdleTime(session);
        }

        // A partition that needs a new session cannot run on a session that already executed tests.
        private boolean exceedsSessionLimit(TestPartition partition, TestSession session) {
            return partition.requiresNewSession() && session.getExecutedTestCount() > 0;
        }

        private boolean exceedsTotalLimit(TestPartition partition, TestSession session) {
            // For example, with 7 tests already executed, a partition of 5 tests, and a limit of
            // 10, the total is 12, so the partition is blocked.
            return maxTotalTests != null && session.getExecutedTestCount() + partition.getTestCount() > maxTotalTests;
        }

        private boolean exceedsMaxSessions(TestSession session) {
            // Despite its name, this limit counts partitions already run on one reusable session.
            // At the limit, that session accepts no more partitions.
            return maxSessions != null && session.isReusable() && session.getExecutedPartitionCount() >= maxSessions;
        }

        private boolean exceedsMaxIdleTime(TestSession session) {
            // Idle time is measured from session start, not from the last partition, and only
            // counts once the session has run at least one partition.
            return maxIdleTime != null && session.isReusable() && session.getExecutedPartitionCount() > 0
                    && ComparableDuration.of(Duration.between(session.getStartTime(), clock.instant())).isLongerThan(maxIdleTime);
        }
    }

}
