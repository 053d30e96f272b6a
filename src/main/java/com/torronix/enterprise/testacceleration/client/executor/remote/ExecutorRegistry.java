package com.torronix.enterprise.testacceleration.client.executor.remote;

import java.util.UUID;

/**
 * The executors of a subscription, which an executor leaves when it ends.
 */
interface ExecutorRegistry {

    /**
     * RemoteExecutors ignores an agent that is unknown or already removed.
     */
    void remove(UUID agentId);
}
