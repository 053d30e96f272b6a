/*
 * Holds a Test task's predictive test selection configuration so the task can lock its enabled and
 * fallback properties and then read them as plain booleans.
 */
package com.torronix.enterprise.gradleplugin.testselection.internal;

import com.torronix.develocity.agent.gradle.internal.provider.ProviderApi;
import com.torronix.develocity.agent.gradle.internal.test.PredictiveTestSelectionConfigurationInternal;

import javax.inject.Inject;

/**
 * The predictive test selection settings of a Test task, fixed once the task decides how its tests
 * run.
 */
public class PredictiveTestSelectionSettings {

    private final PredictiveTestSelectionConfigurationInternal configuration;

    @Inject
    public PredictiveTestSelectionSettings(ProviderApi providerApi, DelegatingPredictiveTestSelectionExtension extension, PredictiveTestSelectionConfigurationInternal configuration) {
        this.configuration = configuration;
    }

    public TestSelectionExtension getConfiguration() {
        return configuration;
    }

    /**
     * Locks only these two properties; setting either one afterwards throws.
     */
    public void finalizeValues() {
        configuration.getEnabled().finalizeValue();
        configuration.getFallbackToRegularExecutionOnMissingPrerequisites().finalizeValue();
    }

    /**
     * Resolution is left to the configuration; the interface default reads getEnabled().get(),
     * which throws when there is no value.
     */
    public boolean getEnabledResolved() {
        return configuration.getEnabledResolved();
    }

    /**
     * Reads the property directly, so an unset value with no convention throws.
     */
    public boolean getFallbackToRegularExecutionOnMissingPrerequisitesResolved() {
        return configuration.getFallbackToRegularExecutionOnMissingPrerequisites().get();
    }
}
