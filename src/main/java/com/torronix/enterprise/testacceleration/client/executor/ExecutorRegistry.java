/*
 * Acts as the remote provider when there is no test distribution server. It hands out no
 * executors, and it rejects a request that explicitly asks for remote ones with the exception the
 * injected factory builds.
 */
package com.torronix.enterprise.testacceleration.client.executor;

import java.util.function.Function;

/**
 * The remote executors of a build without a test distribution server: none. Asking for some
 * explicitly is invalid user data.
 */
public final class ExecutorRegistry implements ExecutorProvider {

    private final Function<String, RuntimeException> invalidUserDataExceptionFactory;

    private ExecutorRegistry(Function<String, RuntimeException> invalidUserDataExceptionFactory) {
        this.invalidUserDataExceptionFactory = invalidUserDataExceptionFactory;
    }

    public static ExecutorRegistry create(Function<String, RuntimeException> invalidUserDataExceptionFactory) {
        return new ExecutorRegistry(invalidUserDataExceptionFactory);
    }

    @Override
    public ExecutorGroup getExecutors(ExecutorsRequest request, ExecutorListener executorListener, Listener listener) {
        Integer maxRemoteExecutors = request.getMaxRemoteExecutors();
        // Only a positive limit is rejected; null, 0 or a negative limit pass and get EMPTY, whose
        // release does nothing. The failure is thrown to the caller of getExecutors, not sent to
        // the listener's onFailure.
        if (maxRemoteExecutors != null && maxRemoteExecutors > 0) {
            throw invalidUserDataExceptionFactory.apply("maxRemoteExecutors is " + maxRemoteExecutors + ", but remote executors need a Develocity server with test distribution");
        }
        return ExecutorGroup.EMPTY;
    }

    @Override
    public void close() {
    }
}
