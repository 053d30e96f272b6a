/*
 * Wraps a Test task's distribution extension so the task can freeze, then read, the two values
 * that decide whether tests are distributed and whether a missing prerequisite falls back to
 * regular execution. finalizeValues locks both Gradle properties, so later reads see values that
 * build scripts can no longer change.
 */
package com.torronix.enterprise.gradleplugin.testdistribution.internal;

import com.torronix.develocity.agent.gradle.internal.provider.ProviderApi;
import com.torronix.develocity.agent.gradle.internal.test.ProcessedResourcesSpec;

import org.gradle.api.NamedDomainObjectContainer;
import org.gradle.api.provider.Provider;

/**
 * The test distribution settings of a Test task, fixed once the task decides how its tests run.
 */
public final class TestDistributionSettings {

    private final TestDistributionExtension configuration;

    public TestDistributionSettings(TestDistributionExtension configuration, ProviderApi providerApi) {
        this.configuration = configuration;
    }

    public TestDistributionExtension getConfiguration() {
        return configuration;
    }

    public Provider<Boolean> getEnabled() {
        return configuration.getEnabled();
    }

    /**
     * Only enabled and the fallback flag are locked here; setting either one after this throws,
     * while the other extension values stay open.
     */
    public void finalizeValues() {
        configuration.getEnabled().finalizeValue();
        configuration.getFallbackToRegularExecutionOnMissingPrerequisites().finalizeValue();
    }

    /**
     * get() throws when the property has neither a value nor a convention.
     */
    public boolean isFallbackToRegularExecutionOnMissingPrerequisites() {
        return configuration.getFallbackToRegularExecutionOnMissingPrerequisites().get();
    }

    public NamedDomainObjectContainer<ProcessedResourcesSpec> getProcessedResources() {
        return configuration.getProcessedResources();
    }
}
