/*
 * Event data that records a test task's distribution settings; all of them are set once by the
 * constructor and never changed.
 */
package com.torronix.scan.eventmodel.gradle.testdistribution;

import com.torronix.scan.eventmodel.EventData;

import java.util.Set;

import javax.annotation.Nullable;

/**
 * How a test task distributes its tests to local and remote executors.
 */
public final class TestDistributionConfiguration_1_0 implements EventData {

    public final long taskId;
    public final int maxLocalExecutors;
    /**
     * This is a nullable Integer, unlike the int maxLocalExecutors, so a missing remote limit
     * stays distinct from a limit of zero.
     */
    @Nullable
    public final Integer maxRemoteExecutors;
    public final boolean remoteExecutionPreferred;
    /**
     * The code states no unit for this raw long; it is stored exactly as passed.
     */
    public final long waitTimeout;
    public final boolean retryInSameJvm;
    /**
     * The set is kept as passed, not copied, so the caller must not change it afterwards.
     */
    public final Set<String> requirements;

    public TestDistributionConfiguration_1_0(long taskId, int maxLocalExecutors, @Nullable Integer maxRemoteExecutors, boolean remoteExecutionPreferred, long waitTimeout, boolean retryInSameJvm, Set<String> requirements) {
        this.taskId = taskId;
        this.maxLocalExecutors = maxLocalExecutors;
        this.maxRemoteExecutors = maxRemoteExecutors;
        this.remoteExecutionPreferred = remoteExecutionPreferred;
        this.waitTimeout = waitTimeout;
        this.retryInSameJvm = retryInSameJvm;
        this.requirements = requirements;
    }
}
