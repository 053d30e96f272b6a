/*
 * Gathers the executors for one run from two providers. getExecutors builds a Subscription, first
 * asks the local provider through tryFallbackToLocal, then asks the remote provider, and both send
 * ready executors to the same queue. The Subscription holds both groups, and its lock guards the
 * local group so a later fallback call asks for nothing more. Closing or cancelling the
 * Subscription releases whatever groups it holds, and closing the pool closes both providers.
 */
package com.torronix.enterprise.testacceleration.client.executor;

import com.torronix.enterprise.testacceleration.client.execution.DistributionConfig;
import com.torronix.enterprise.testacceleration.client.execution.TestAccelerationRequest;

import javax.annotation.Nullable;

/**
 * The executors of a build: local ones first, up to the local limit, and those of the remote
 * provider, which applies the remote limit itself.
 */
public final class ExecutorPool implements AutoCloseable {

    private final ExecutorProvider local;
    private final ExecutorProvider remote;
    @Nullable
    private final Integer maxWorkers;

    public ExecutorPool(ExecutorProvider local, ExecutorProvider remote, @Nullable Integer maxWorkers) {
        this.local = local;
        this.remote = remote;
        this.maxWorkers = maxWorkers;
    }

    /**
     * Asks for executors for the partitions of a run; the executors go to the queue as they get ready.
     */
    public Subscription getExecutors(TestAccelerationRequest request, int partitionCount, ExecutorListener listener, ExecutorProvider.Listener queue) {
        Subscription subscription = new Subscription(request, partitionCount, listener, queue);
        // The local group is requested before the remote one, so local executors, when allowed,
        // can reach the queue first.
        subscription.tryFallbackToLocal();
        subscription.remoteGroup = remote.getExecutors(ExecutorsRequest.create(request, partitionCount), listener, queue);
        return subscription;
    }

    @Override
    public void close() {
        local.close();
        remote.close();
    }

    /**
     * The executors of one run; closing releases them.
     */
    public final class Subscription implements ExecutorSubscription, AutoCloseable {

        private final TestAccelerationRequest request;
        private final int partitionCount;
        private final ExecutorListener listener;
        private final ExecutorProvider.Listener queue;
        private ExecutorGroup localGroup;
        private ExecutorGroup remoteGroup = ExecutorGroup.EMPTY;

        private Subscription(TestAccelerationRequest request, int partitionCount, ExecutorListener listener, ExecutorProvider.Listener queue) {
            this.request = request;
            this.partitionCount = partitionCount;
            this.listener = listener;
            this.queue = queue;
        }

        @Override
        public synchronized boolean tryFallbackToLocal() {
            DistributionConfig config = request.getTestDistributionConfig();
            // Returns false when local executors are already in use, so repeated calls ask the
            // local provider only once. It also returns false when the config allows no local
            // executors.
            if (localGroup != null || config.getMaxLocalExecutors() == 0) {
                return false;
            }
            int count = Math.min(config.getMaxLocalExecutors(), partitionCount);
            // Caps the count by the local limit, the partition count and maxWorkers. For example,
            // a local limit of 4, 10 partitions and maxWorkers 2 give min(4, 10) = 4, then min(4,
            // 2) = 2. A null maxWorkers keeps 4.
            localGroup = local.getExecutors(ExecutorsRequest.create(request, maxWorkers == null ? count : Math.min(count, maxWorkers)), listener, queue);
            return true;
        }

        @Override
        public synchronized boolean isUsingFallback() {
            return localGroup != null;
        }

        @Override
        public void cancel() {
            // Cancelling is the same as closing: both release every group held.
            close();
        }

        @Override
        public synchronized void close() {
            if (localGroup != null) {
                localGroup.release();
            }
            // remoteGroup starts as EMPTY, so this release needs no null check, even when close
            // runs before getExecutors has stored the remote group.
            remoteGroup.release();
        }
    }
}
