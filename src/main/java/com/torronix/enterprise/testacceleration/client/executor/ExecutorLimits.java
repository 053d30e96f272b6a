package com.torronix.enterprise.testacceleration.client.executor;

import javax.annotation.Nullable;

/**
 * How many local and remote executors a run may use; null remote means no limit.
 */
public interface ExecutorLimits {

    int getMaxLocalExecutors();

    /**
     * Null means no limit, which is not the same as zero.
     */
    @Nullable
    Integer getMaxRemoteExecutors();
}
