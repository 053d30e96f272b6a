package com.torronix.enterprise.gradleplugin.testdistribution.internal;

import com.torronix.develocity.agent.common.deprecation.DeprecationCollector;
import com.torronix.develocity.agent.gradle.internal.provider.ProviderApi;
import com.torronix.develocity.agent.gradle.internal.test.TestRetryConfigurationInternal;
import com.torronix.enterprise.gradleplugin.testdistribution.TestDistributionExtension;

import javax.inject.Inject;

import org.gradle.api.provider.Provider;

/**
 * The legacy {@code distribution} extension, whose settings are those of
 * {@code develocity.testDistribution}.
 */
public class DelegatingTestDistributionExtension implements TestDistributionExtension {

    @Inject
    public DelegatingTestDistributionExtension(ProviderApi providerApi, com.torronix.enterprise.gradleplugin.testdistribution.internal.TestDistributionExtension delegate,
                                               TestRetryConfigurationInternal testRetry, Provider<DeprecationCollector> deprecationCollector) {
    }
}
