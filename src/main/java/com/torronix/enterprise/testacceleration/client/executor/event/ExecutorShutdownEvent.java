package com.torronix.enterprise.testacceleration.client.executor.event;

import com.torronix.enterprise.testacceleration.client.session.AgentIdentity;

import java.time.Instant;

/**
 * An agent announced that it shuts down.
 */
public interface ExecutorShutdownEvent {

    Instant getInstant();

    AgentIdentity getExecutor();

    /**
     * The reason given with the agent's shutdown announcement.
     */
    String getReason();
}
