package com.torronix.develocity.agent.gradle.test;

import java.time.Duration;

import org.gradle.api.Action;
import org.gradle.api.provider.Property;
import org.gradle.api.provider.SetProperty;
import org.gradle.api.tasks.Input;
import org.gradle.api.tasks.Nested;
import org.gradle.api.tasks.Optional;

/**
 * Test distribution of a Test task: on how many local and remote executors its tests run, and how.
 */
public interface TestDistributionConfiguration {

    @Input
    Property<Boolean> getEnabled();

    /**
     * A required input: the task fails validation if this has no value.
     */
    @Input
    Property<Integer> getMaxLocalExecutors();

    @Input
    @Optional
    Property<Integer> getMaxRemoteExecutors();

    @Input
    @Optional
    Property<Boolean> getRemoteExecutionPreferred();

    @Input
    Property<Duration> getWaitTimeout();

    @Input
    @Optional
    Property<Integer> getMaxPartitionsPerRemoteSession();

    @Input
    @Optional
    Property<Duration> getMaxRemoteSessionDuration();

    @Input
    Property<Duration> getForkedVMShutdownTimeout();

    @Input
    @Optional
    Property<Duration> getPreferredMaxDuration();

    @Input
    @Optional
    Property<Integer> getUnknownHistoryPartitionSize();

    @Input
    @Optional
    Property<Boolean> getUseAgentDemandOptimization();

    @Input
    @Optional
    Property<Boolean> getUseErsatzEngineForJUnitVintageDiscovery();

    @Input
    Property<Boolean> getRetryInSameJvm();

    /**
     * Held in a set, so a requirement given twice counts once.
     */
    @Input
    SetProperty<String> getRequirements();

    @Input
    Property<Boolean> getFallbackToRegularExecutionOnMissingPrerequisites();

    /**
     * Test classes that only local executors may run.
     */
    @Nested
    TestClasses getLocalOnly();

    /**
     * Test classes that only remote executors may run.
     */
    @Nested
    TestClasses getRemoteOnly();

    /**
     * Runs the action right away on the object getLocalOnly returns; remoteOnly does the same for
     * getRemoteOnly.
     */
    default void localOnly(Action<? super TestClasses> action) {
        action.execute(getLocalOnly());
    }

    default void remoteOnly(Action<? super TestClasses> action) {
        action.execute(getRemoteOnly());
    }

    /**
     * Test classes by name pattern ({@code *} as wildcard) or by annotation.
     */
    interface TestClasses {

        /**
         * Patterns use * as a wildcard; annotations are given by their class names.
         */
        @Input
        SetProperty<String> getIncludeClasses();

        @Input
        SetProperty<String> getIncludeAnnotationClasses();
    }
}
