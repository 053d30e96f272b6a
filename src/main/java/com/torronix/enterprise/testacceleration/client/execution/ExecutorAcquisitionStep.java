/*
 * Sets up the progress tracker and executor queue that the run's later steps share. It reports the
 * wait for executors, then subscribes to the pool for as many executors as there are partitions,
 * and runs the later steps with the subscription, queue and tracker in the context.
 */
package com.torronix.enterprise.testacceleration.client.execution;

import com.torronix.enterprise.testacceleration.client.executor.ExecutorListener;
import com.torronix.enterprise.testacceleration.client.executor.ExecutorPool;
import com.torronix.enterprise.testacceleration.client.executor.TestPartition;

import java.time.Clock;
import java.util.List;

/**
 * Asks the executor pool for executors for the partitions, and releases them when the run ended.
 */
public final class ExecutorAcquisitionStep extends AbstractExecutionStep {

    private final ExecutorPool executorPool;
    private final ExecutorListener listener;
    private final Clock clock;

    public ExecutorAcquisitionStep(ExecutorPool executorPool, ExecutorListener listener, Clock clock, ExecutionStep next) {
        super(next);
        this.executorPool = executorPool;
        this.listener = listener;
        this.clock = clock;
    }

    @Override
    protected void doExecute(AbstractTestAccelerationContext context) throws InterruptedException {
        List<TestPartition> partitions = context.getTestPartitions();
        ProgressTracker progressTracker = new ProgressTracker(partitions);
        TestExecutorQueue executorQueue = new TestExecutorQueue(progressTracker);
        listener.onWaitingForExecutors(clock.instant());
        // The queue is the pool's listener for ready executors. The try-with-resources closes the
        // subscription whether the later steps return or throw.
        try (ExecutorPool.Subscription subscription = executorPool.getExecutors(context.getRequest(), partitions.size(), listener, executorQueue)) {
            next.execute(context.withExecutors(subscription, executorQueue, progressTracker));
        }
    }
}
