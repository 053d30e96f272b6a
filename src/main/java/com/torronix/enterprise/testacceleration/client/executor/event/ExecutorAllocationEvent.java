/*
 * Records when an executor, identified by its agent identity, was assigned or released. One type
 * serves both cases, so the callback that receives it, onExecutorAssigned or onExecutorReleased,
 * tells which.
 */
package com.torronix.enterprise.testacceleration.client.executor.event;

import com.torronix.enterprise.testacceleration.client.session.AgentIdentity;

import java.time.Instant;

/**
 * An executor was assigned to or released from a run.
 */
public final class ExecutorAllocationEvent {

    /**
     * Taken from the caller's clock at the moment of the change, as LocalExecutorProvider does.
     */
    private final Instant instant;
    private final AgentIdentity executor;

    private ExecutorAllocationEvent(Instant instant, AgentIdentity executor) {
        this.instant = instant;
        this.executor = executor;
    }

    public static ExecutorAllocationEvent create(Instant instant, AgentIdentity executor) {
        return new ExecutorAllocationEvent(instant, executor);
    }

    public Instant getInstant() {
        return instant;
    }

    public AgentIdentity getExecutor() {
        return executor;
    }
}
