package com.torronix.enterprise.testacceleration.client.execution;

import com.torronix.enterprise.testacceleration.client.executor.ExecutorProvider;
import com.torronix.enterprise.testacceleration.client.executor.TestExecutor;
import com.torronix.enterprise.testacceleration.client.session.AgentIdentity;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Optional;

/**
 * The executors that are ready for a session: they come from the providers and come back when a
 * session completed. One is handed out only while a partition waits to start.
 */
final class TestExecutorQueue implements ExecutorProvider.Listener {

    private final ProgressTracker progressTracker;
    private final Deque<TestExecutor> executors = new ArrayDeque<>();

    TestExecutorQueue(ProgressTracker progressTracker) {
        this.progressTracker = progressTracker;
        progressTracker.onStop(this::wakeUp);
    }

    /**
     * Waits for an executor; empty once the run stopped.
     */
    synchronized Optional<? extends TestExecutor> take() throws InterruptedException {
        // take() also waits while every partition has started, so no executor is handed out
        // without work. A reschedule must call request to wake it.
        while (!progressTracker.isStopped() && (executors.isEmpty() || progressTracker.getMaxPoolSize() == 0)) {
            wait();
        }
        // Executors still queued at the stop are not handed out.
        return progressTracker.isStopped() ? Optional.empty() : Optional.of(executors.removeFirst());
    }

    @Override
    public synchronized void onExecutorReady(TestExecutor executor) {
        executors.addLast(executor);
        notifyAll();
    }

    @Override
    public void onFailure(Throwable failure) {
        // A provider failure stops the run, which wakes every waiting take().
        progressTracker.fail(failure);
    }

    void returnExecutor(TestExecutor executor) {
        // A returned executor goes to the back, behind the executors that were already ready.
        onExecutorReady(executor);
    }

    /**
     * Rescheduled partitions wait to start again.
     */
    synchronized void request(int partitionCount) {
        // The count is not used. The wake-up lets take() recheck getMaxPoolSize after rescheduled
        // partitions lowered the started count.
        notifyAll();
    }

    private synchronized void wakeUp() {
        notifyAll();
    }

    /**
     * Lets a provider give the same executor again.
     */
    interface TypedReacquisitionToken {

        AgentIdentity.Type getExecutorType();

        TestExecutor.ReacquisitionToken getReacquisitionToken();
    }
}
