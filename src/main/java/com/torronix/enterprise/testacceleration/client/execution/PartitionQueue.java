package com.torronix.enterprise.testacceleration.client.execution;

import com.torronix.enterprise.testacceleration.client.executor.TestPartition;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Deque;
import java.util.Optional;

/**
 * The partitions waiting to run, first those of the tracker, then those that are rescheduled.
 */
final class PartitionQueue {

    private final ProgressTracker progressTracker;
    private final Deque<TestPartition> partitions;

    PartitionQueue(ProgressTracker progressTracker) {
        this.progressTracker = progressTracker;
        // The queue starts with the tracker's partitions in their order; requeued partitions go to
        // the end.
        this.partitions = new ArrayDeque<>(progressTracker.getPartitions());
        // Without this, a poll waiting on an empty queue would never see the run stop.
        progressTracker.onStop(this::wakeUp);
    }

    /**
     * Waits for a partition; empty once the run stopped.
     */
    synchronized Optional<TestPartition> poll() throws InterruptedException {
        while (partitions.isEmpty() && !progressTracker.isStopped()) {
            wait();
        }
        // Once the run stopped, the remaining partitions are not handed out.
        return progressTracker.isStopped() ? Optional.empty() : Optional.of(partitions.removeFirst());
    }

    synchronized void requeue(Collection<TestPartition> rescheduled) {
        partitions.addAll(rescheduled);
        notifyAll();
    }

    private synchronized void wakeUp() {
        notifyAll();
    }
}
