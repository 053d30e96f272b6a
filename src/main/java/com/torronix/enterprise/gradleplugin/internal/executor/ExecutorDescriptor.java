/*
 * Bundles an executor's agent type and name with an optional pool id and version; instances come
 * only from the static of factory, which passes its four arguments through unchanged.
 */
package com.torronix.enterprise.gradleplugin.internal.executor;

import com.torronix.enterprise.testacceleration.client.session.AgentIdentity;

import javax.annotation.Nullable;

/**
 * The executor that ran a test, as its test descriptor carries it.
 */
public final class ExecutorDescriptor {

    private final AgentIdentity.Type type;
    private final String name;
    @Nullable
    private final String poolId;
    @Nullable
    private final String version;

    /**
     * The constructor stores all four values as given, with no null checks; only poolId and
     * version are marked as allowed to be null.
     */
    private ExecutorDescriptor(AgentIdentity.Type type, String name, @Nullable String poolId, @Nullable String version) {
        this.type = type;
        this.name = name;
        this.poolId = poolId;
        this.version = version;
    }

    public static ExecutorDescriptor of(AgentIdentity.Type type, String name, @Nullable String poolId, @Nullable String version) {
        return new ExecutorDescriptor(type, name, poolId, version);
    }
}
