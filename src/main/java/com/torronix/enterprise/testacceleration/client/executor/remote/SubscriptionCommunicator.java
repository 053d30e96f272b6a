package com.torronix.enterprise.testacceleration.client.executor.remote;

import java.util.UUID;

/**
 * Tells the broker that the build gives an agent back.
 */
interface SubscriptionCommunicator {

    /**
     * Nothing is to be said for an agent that ended itself.
     */
    void unsubscribe(UUID agentId, boolean terminated);
}
