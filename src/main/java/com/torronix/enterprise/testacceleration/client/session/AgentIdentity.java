/*
 * Describes the executor that runs test sessions, either a numbered local executor or a remote
 * agent, as an immutable value built only through the two factories. The private constructor is
 * reached only from local and remote, so the type decides which optional parts are set. Local
 * identities carry no pool, and neither factory sets a version. Listeners reach it through
 * Execution, which reads it from its Session, and getDisplayName and toString give the label shown
 * for it.
 */
package com.torronix.enterprise.testacceleration.client.session;

import com.torronix.enterprise.testdistribution.broker.protocol.model.PoolId;

import java.util.Optional;

import javax.annotation.Nullable;

/**
 * Who runs test sessions: a local executor of this build or a remote agent.
 */
public final class AgentIdentity {

    private final String id;
    private final String name;
    private final String hostname;
    private final Type type;
    @Nullable
    private final PoolId poolId;
    @Nullable
    private final String version;

    private AgentIdentity(String id, String name, String hostname, Type type, @Nullable PoolId poolId, @Nullable String version) {
        this.id = id;
        this.name = name;
        this.hostname = hostname;
        this.type = type;
        this.poolId = poolId;
        this.version = version;
    }

    /**
     * Derives id and name from the number: number 3 gives id "local-3" and name "Local executor
     * 3", with no pool and no version.
     */
    public static AgentIdentity local(int number, String hostname) {
        return new AgentIdentity("local-" + number, "Local executor " + number, hostname, Type.LOCAL, null, null);
    }

    /**
     * An agent of the test distribution server.
     */
    public static AgentIdentity remote(String id, String name, String hostname, @Nullable PoolId poolId) {
        return new AgentIdentity(id, name, hostname, Type.REMOTE, poolId, null);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getHostname() {
        return hostname;
    }

    public Type getType() {
        return type;
    }

    /**
     * Wraps the nullable pool, so callers get an empty Optional for local identities and for
     * remote agents created without a pool.
     */
    public Optional<PoolId> getPoolId() {
        return Optional.ofNullable(poolId);
    }

    /**
     * Null for every identity built here, since both factories pass null.
     */
    @Nullable
    public String getVersion() {
        return version;
    }

    /**
     * Local executors show only their name, while remote ones add the host: name "agent-1" on host
     * "ci-7" shows as "agent-1 (ci-7)".
     */
    public String getDisplayName() {
        return type == Type.LOCAL ? name : name + " (" + hostname + ")";
    }

    @Override
    public String toString() {
        return getDisplayName();
    }

    /**
     * Where an executor runs.
     */
    public enum Type {
        LOCAL, REMOTE
    }
}
