/*
 * Holds the distribution settings of one request and also serves as its ExecutorLimits. All twelve
 * values are final and are set through create, whose positional arguments follow the constructor's
 * order. The two with methods rebuild the whole object through create with one value swapped. A
 * null in a nullable field means the setting was not given; the local executor count, wait timeout
 * and requirements are not marked nullable.
 */
package com.torronix.enterprise.testacceleration.client.execution;

import com.torronix.enterprise.testacceleration.client.executor.ExecutorLimits;
import com.torronix.enterprise.testdistribution.broker.protocol.model.BuildRequirement;

import java.time.Duration;
import java.util.Set;

import javax.annotation.Nullable;

/**
 * The test distribution settings of a request: executor limits, session limits, timeouts,
 * partitioning and agent requirements.
 */
public final class DistributionConfig implements ExecutorLimits {

    private final boolean enabled;
    @Nullable
    private final Integer maxPartitionsPerRemoteSession;
    @Nullable
    private final Duration maxRemoteSessionDuration;
    /**
     * A plain int, unlike maxRemoteExecutors, so the local limit cannot be absent.
     */
    private final int maxLocalExecutors;
    @Nullable
    private final Integer maxRemoteExecutors;
    private final boolean remoteExecutionPreferred;
    @Nullable
    private final Duration preferredMaxDuration;
    private final Duration waitTimeout;
    private final Set<BuildRequirement> requirements;
    @Nullable
    private final Integer unknownHistoryPartitionSize;
    private final boolean failOnAuthenticationFailures;
    private final boolean useAgentDemandOptimization;

    private DistributionConfig(boolean enabled, @Nullable Integer maxPartitionsPerRemoteSession, @Nullable Duration maxRemoteSessionDuration, int maxLocalExecutors,
                               @Nullable Integer maxRemoteExecutors, boolean remoteExecutionPreferred, @Nullable Duration preferredMaxDuration, Duration waitTimeout,
                               Set<BuildRequirement> requirements, @Nullable Integer unknownHistoryPartitionSize, boolean failOnAuthenticationFailures, boolean useAgentDemandOptimization) {
        this.enabled = enabled;
        this.maxPartitionsPerRemoteSession = maxPartitionsPerRemoteSession;
        this.maxRemoteSessionDuration = maxRemoteSessionDuration;
        this.maxLocalExecutors = maxLocalExecutors;
        this.maxRemoteExecutors = maxRemoteExecutors;
        this.remoteExecutionPreferred = remoteExecutionPreferred;
        this.preferredMaxDuration = preferredMaxDuration;
        this.waitTimeout = waitTimeout;
        // Stored as given, so getRequirements returns the same set object that was passed to
        // create.
        this.requirements = requirements;
        this.unknownHistoryPartitionSize = unknownHistoryPartitionSize;
        this.failOnAuthenticationFailures = failOnAuthenticationFailures;
        this.useAgentDemandOptimization = useAgentDemandOptimization;
    }

    /**
     * Arguments are positional and several share a type, for example preferredMaxDuration and
     * waitTimeout, so swapping two of them still compiles but mixes up the settings.
     */
    public static DistributionConfig create(boolean enabled, @Nullable Integer maxPartitionsPerRemoteSession, @Nullable Duration maxRemoteSessionDuration, int maxLocalExecutors,
                                            @Nullable Integer maxRemoteExecutors, boolean remoteExecutionPreferred, @Nullable Duration preferredMaxDuration, Duration waitTimeout,
                                            Set<BuildRequirement> requirements, @Nullable Integer unknownHistoryPartitionSize, boolean failOnAuthenticationFailures,
                                            boolean useAgentDemandOptimization) {
        // Passes straight through to the constructor, with no checks on ranges or nulls.
        return new DistributionConfig(enabled, maxPartitionsPerRemoteSession, maxRemoteSessionDuration, maxLocalExecutors, maxRemoteExecutors, remoteExecutionPreferred,
            preferredMaxDuration, waitTimeout, requirements, unknownHistoryPartitionSize, failOnAuthenticationFailures, useAgentDemandOptimization);
    }

    DistributionConfig withMaxLocalExecutors(int maxLocalExecutors) {
        // Copies every other value into a new instance; this config is not changed, so code still
        // holding it keeps the old limit.
        return create(enabled, maxPartitionsPerRemoteSession, maxRemoteSessionDuration, maxLocalExecutors, maxRemoteExecutors, remoteExecutionPreferred, preferredMaxDuration,
            waitTimeout, requirements, unknownHistoryPartitionSize, failOnAuthenticationFailures, useAgentDemandOptimization);
    }

    DistributionConfig withMaxRemoteExecutors(Integer maxRemoteExecutors) {
        // Uses the same copy approach. A null argument leaves the copy without a remote limit, and
        // getMaxRemoteExecutors then returns null.
        return create(enabled, maxPartitionsPerRemoteSession, maxRemoteSessionDuration, maxLocalExecutors, maxRemoteExecutors, remoteExecutionPreferred, preferredMaxDuration,
            waitTimeout, requirements, unknownHistoryPartitionSize, failOnAuthenticationFailures, useAgentDemandOptimization);
    }

    public boolean isEnabled() {
        // Whether distribution is enabled at all; both with methods keep this flag as it was.
        return enabled;
    }

    @Override
    public int getMaxLocalExecutors() {
        return maxLocalExecutors;
    }

    @Nullable
    @Override
    public Integer getMaxRemoteExecutors() {
        return maxRemoteExecutors;
    }

    /**
     * How many partitions a remote session runs at most.
     */
    @Nullable
    public Integer getMaxPartitionsPerRemoteSession() {
        return maxPartitionsPerRemoteSession;
    }

    /**
     * How long after its start a remote session takes no more partitions.
     */
    @Nullable
    public Duration getMaxRemoteSessionDuration() {
        return maxRemoteSessionDuration;
    }

    @Nullable
    public Duration getPreferredMaxDuration() {
        return preferredMaxDuration;
    }

    public Duration getWaitTimeout() {
        return waitTimeout;
    }

    public Set<BuildRequirement> getRequirements() {
        return requirements;
    }

    @Nullable
    public Integer getUnknownHistoryPartitionSize() {
        return unknownHistoryPartitionSize;
    }

    /**
     * An authentication failure fails the run instead of falling back to local executors.
     */
    public boolean isFallbackDisabled() {
        // Returns the failOnAuthenticationFailures value given to create; the getter and the field
        // have different names but hold the same value.
        return failOnAuthenticationFailures;
    }

    public boolean isRemoteExecutionPreferred() {
        return remoteExecutionPreferred;
    }
}
