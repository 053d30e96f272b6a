package com.torronix.enterprise.testacceleration.client.executor;

import com.torronix.enterprise.testacceleration.client.execution.TestAccelerationRequest;

import java.time.Duration;

import javax.annotation.Nullable;

/**
 * How many executors a provider should give for a test acceleration request.
 */
public final class ExecutorsRequest {

    private final TestAccelerationRequest request;
    /**
     * This is the count the caller computed; providers may give fewer, as LocalExecutorProvider
     * caps it at its worker count.
     */
    private final int executorCount;

    private ExecutorsRequest(TestAccelerationRequest request, int executorCount) {
        this.request = request;
        this.executorCount = executorCount;
    }

    public static ExecutorsRequest create(TestAccelerationRequest request, int executorCount) {
        return new ExecutorsRequest(request, executorCount);
    }

    public TestAccelerationRequest getRequest() {
        return request;
    }

    public int getExecutorCount() {
        return executorCount;
    }

    @Nullable
    public Integer getMaxRemoteExecutors() {
        // Null means the remote executors have no limit.
        return request.getTestDistributionConfig().getMaxRemoteExecutors();
    }

    /**
     * How long to wait for a server to connect and to answer.
     */
    public Duration getTimeout() {
        return request.getTestDistributionConfig().getWaitTimeout();
    }
}
