package com.torronix.enterprise.gradleplugin.testselection.internal;

import com.torronix.develocity.agent.common.deprecation.DeprecationCollector;
import com.torronix.develocity.agent.gradle.internal.provider.ProviderApi;
import com.torronix.develocity.agent.gradle.internal.test.PredictiveTestSelectionConfigurationInternal;
import com.torronix.enterprise.gradleplugin.testselection.PredictiveTestSelectionExtension;

import javax.inject.Inject;

import org.gradle.api.provider.Provider;

/**
 * The legacy {@code predictiveSelection} extension, whose settings are those of
 * {@code develocity.predictiveTestSelection}.
 */
public class DelegatingPredictiveTestSelectionExtension implements PredictiveTestSelectionExtension {

    @Inject
    public DelegatingPredictiveTestSelectionExtension(ProviderApi providerApi, PredictiveTestSelectionConfigurationInternal delegate, Provider<DeprecationCollector> deprecationCollector) {
    }
}
