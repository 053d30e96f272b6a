package com.torronix.enterprise.testacceleration.client.executor;

/**
 * Provides executors for a request: local ones or agents of a server.
 */
public interface ExecutorProvider extends AutoCloseable {

    /**
     * Hands each executor to the listener once it is ready.
     */
    ExecutorGroup getExecutors(ExecutorsRequest request, ExecutorListener executorListener, Listener listener);

    @Override
    void close();

    /**
     * Receives the executors of a request.
     */
    interface Listener {

        /**
         * Called once for each executor as it gets ready, which may happen before getExecutors
         * returns.
         */
        void onExecutorReady(TestExecutor executor);

        void onFailure(Throwable failure);
    }
}
