package com.torronix.develocity.agent.gradle.test;

import java.time.Duration;

import org.gradle.api.Action;
import org.gradle.api.file.DirectoryProperty;
import org.gradle.api.provider.Property;
import org.gradle.api.tasks.Input;
import org.gradle.api.tasks.Internal;
import org.gradle.api.tasks.Nested;
import org.gradle.api.tasks.Optional;

/**
 * Predictive test selection of a Test task: which tests a server selects, and the cache of
 * discovery results it keys by the task's inputs.
 */
public interface PredictiveTestSelectionConfiguration {

    @Input
    Property<Boolean> getEnabled();

    @Input
    @Optional
    Property<Duration> getRequestTimeout();

    @Input
    @Optional
    Property<PredictiveTestSelectionMode> getMode();

    @Input
    @Optional
    Property<PredictiveTestSelectionProfile> getProfile();

    @Input
    Property<Boolean> getAlwaysSelectFlakyTests();

    @Input
    Property<Boolean> getDebug();

    @Input
    Property<Boolean> getMergeCodeCoverage();

    @Input
    @Optional
    Property<Boolean> getUseErsatzEngineForJUnitVintageDiscovery();

    @Input
    Property<Boolean> getFallbackToRegularExecutionOnMissingPrerequisites();

    @Internal
    DirectoryProperty getDiscoveryResultsCacheDirectory();

    /**
     * How many discovery results are kept; 0 turns the cache off.
     */
    @Input
    Property<Integer> getDiscoveryResultsCacheMaxEntriesCount();

    /**
     * Test classes that are always selected.
     */
    @Nested
    TestDistributionConfiguration.TestClasses getMustRun();

    /**
     * Runs the action right away on the object getMustRun returns, so repeated calls configure the
     * same object.
     */
    default void mustRun(Action<? super TestDistributionConfiguration.TestClasses> action) {
        action.execute(getMustRun());
    }
}
