/*
 * The executor queue and the partition queue of one run both use this tracker to know whether the
 * run has stopped. Both register wake-up actions here and check isStopped in their wait loops.
 * Counts of started and completed partitions set the pool size and the end of the run. The first
 * failure is kept for getFailure.
 */
package com.torronix.enterprise.testacceleration.client.execution;

import com.torronix.enterprise.testacceleration.client.api.TestAccelerationException;
import com.torronix.enterprise.testacceleration.client.executor.TestPartition;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

import javax.annotation.concurrent.GuardedBy;
import javax.annotation.concurrent.ThreadSafe;

/**
 * Follows the partitions of a run: started, rescheduled and completed. The run stops when every
 * partition completed or at the first failure; the stop actions run then, outside the lock.
 */
@ThreadSafe
final class ProgressTracker {

    private final List<TestPartition> partitions;
    @GuardedBy("this")
    private final List<Runnable> stopActions = new ArrayList<>();
    @GuardedBy("this")
    private int started;
    @GuardedBy("this")
    private int completed;
    @GuardedBy("this")
    private boolean stopped;
    @GuardedBy("this")
    private RuntimeException failure;

    ProgressTracker(List<TestPartition> partitions) {
        this.partitions = partitions;
    }

    List<TestPartition> getPartitions() {
        return partitions;
    }

    /**
     * An action registered after the stop runs at once. So an action added in a race with stop()
     * is never lost, and each registered action runs once.
     */
    ProgressTracker onStop(Runnable action) {
        synchronized (this) {
            if (!stopped) {
                stopActions.add(action);
                return this;
            }
        }
        action.run();
        return this;
    }

    /**
     * How many sessions may wait idle: one for each partition that has not started.
     */
    synchronized int getMaxPoolSize() {
        // Example: with 5 partitions, 3 started and 1 rescheduled, started is 2, so 3 executors
        // may still wait.
        return partitions.size() - started;
    }

    synchronized boolean isStopped() {
        return stopped;
    }

    synchronized Optional<RuntimeException> getFailure() {
        return Optional.ofNullable(failure);
    }

    synchronized void partitionStarted(TestPartition partition) {
        started++;
    }

    synchronized void partitionsRescheduled(Collection<TestPartition> rescheduled) {
        started -= rescheduled.size();
    }

    void partitionsCompleted(Collection<TestPartition> partitionsCompleted) {
        boolean done;
        synchronized (this) {
            completed += partitionsCompleted.size();
            // Compares with >=, so a count that passes the total still ends the run. stop() itself
            // acts only the first time.
            done = completed >= partitions.size();
        }
        if (done) {
            stop();
        }
    }

    void fail(Throwable throwable) {
        synchronized (this) {
            // Only the first failure is kept. Later ones still call stop(), which then returns at
            // once.
            if (failure == null) {
                failure = TestAccelerationException.wrap(throwable);
            }
        }
        stop();
    }

    private void stop() {
        List<Runnable> actions;
        synchronized (this) {
            if (stopped) {
                return;
            }
            stopped = true;
            actions = new ArrayList<>(stopActions);
        }
        // Actions run outside the lock because the queues' wake-ups take the queue's own lock.
        // Their waiters hold that lock while calling isStopped, so running actions under this lock
        // could deadlock.
        actions.forEach(Runnable::run);
    }
}
