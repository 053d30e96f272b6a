/*
 * Describes an executor by name, host, optional pool and whether it is remote, and can serve as a
 * hash key: equals and hashCode both cover all four fields, so two descriptors built from the same
 * values find the same map entry.
 */
package com.torronix.enterprise.gradleplugin.internal.executor;

import java.util.Objects;

import javax.annotation.Nullable;

/**
 * An executor that test acceleration assigned to a test task, as the build scan records it.
 */
public final class TestExecutorDescriptor {

    private final String name;
    private final String hostName;
    @Nullable
    private final String poolName;
    private final boolean remote;

    private TestExecutorDescriptor(String name, String hostName, @Nullable String poolName, boolean remote) {
        this.name = name;
        this.hostName = hostName;
        this.poolName = poolName;
        this.remote = remote;
    }

    public static TestExecutorDescriptor of(String name, String hostName, @Nullable String poolName, boolean remote) {
        return new TestExecutorDescriptor(name, hostName, poolName, remote);
    }

    /**
     * Turns the remote flag into one of two labels: true gives REMOTE, false gives LOCAL.
     */
    public String location() {
        return remote ? "REMOTE" : "LOCAL";
    }

    public String name() {
        return name;
    }

    public String hostName() {
        return hostName;
    }

    @Nullable
    public String poolName() {
        return poolName;
    }

    @Override
    public boolean equals(Object o) {
        // The instanceof test also returns false for null, so no separate null check is needed.
        if (!(o instanceof TestExecutorDescriptor)) {
            return false;
        }
        TestExecutorDescriptor that = (TestExecutorDescriptor) o;
        // poolName goes through Objects.equals because it may be null; name and hostName are
        // compared directly, so they must not be null.
        return remote == that.remote && name.equals(that.name) && hostName.equals(that.hostName) && Objects.equals(poolName, that.poolName);
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, so equal descriptors always hash
        // alike.
        return Objects.hash(name, hostName, poolName, remote);
    }
}
