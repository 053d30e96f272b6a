package com.torronix.enterprise.testacceleration.client.executor;

/**
 * The executors of one run of partitions, with the fallback to local executors when the primary
 * ones do not come.
 */
public interface ExecutorSubscription {

    /**
     * Starts to use local executors, unless they are used already or not allowed; true when it did.
     */
    boolean tryFallbackToLocal();

    /**
     * Whether local executors are in use, which never fail to come.
     */
    boolean isUsingFallback();

    /**
     * Stops the executors from running partitions.
     */
    void cancel();
}
