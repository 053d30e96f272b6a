/*
 * Keeps the legacy distribution extension of a Test task working by answering every setting from
 * the internal extension that backs develocity.testDistribution. Each getter hands the delegate's
 * matching getter and the setting's name to callDelegate from PrefixDeprecationSupport. Through
 * that interface, the deprecation collector and the two prefixes from this class tie the old
 * setting to the new one. A value set through either extension is therefore one and the same
 * setting.
 */
package com.torronix.enterprise.gradleplugin.testdistribution.internal;

import com.torronix.develocity.agent.common.deprecation.DeprecationCollector;
import com.torronix.develocity.agent.gradle.internal.provider.ProviderApi;
import com.torronix.develocity.agent.gradle.internal.test.TestRetryConfigurationInternal;
import com.torronix.enterprise.gradleplugin.internal.extension.PrefixDeprecationSupport;
import com.torronix.enterprise.gradleplugin.testdistribution.TestDistributionExtension;

import java.time.Duration;

import javax.inject.Inject;

import org.gradle.api.provider.Property;
import org.gradle.api.provider.Provider;
import org.gradle.api.provider.SetProperty;

/**
 * The legacy {@code distribution} extension, whose settings are those of
 * {@code develocity.testDistribution}; each use is reported as deprecated.
 */
public class DelegatingTestDistributionExtension implements TestDistributionExtension, PrefixDeprecationSupport {

    /**
     * Fully qualified because the imported public TestDistributionExtension interface has the same
     * simple name.
     */
    private final com.torronix.enterprise.gradleplugin.testdistribution.internal.TestDistributionExtension delegate;
    /**
     * A provider, so the collector is only obtained when a deprecation is reported.
     */
    private final Provider<DeprecationCollector> deprecationCollector;

    @Inject
    public DelegatingTestDistributionExtension(ProviderApi providerApi, com.torronix.enterprise.gradleplugin.testdistribution.internal.TestDistributionExtension delegate,
                                               TestRetryConfigurationInternal testRetry, Provider<DeprecationCollector> deprecationCollector) {
        this.delegate = delegate;
        this.deprecationCollector = deprecationCollector;
    }

    @Override
    public Provider<DeprecationCollector> getDeprecationCollector() {
        return deprecationCollector;
    }

    @Override
    public String getDeprecatedExtensionPrefix() {
        // The old path the user wrote, as in distribution.enabled.
        return "distribution";
    }

    @Override
    public String getReplacementExtensionPrefix() {
        // The path that replaces it, as in develocity.testDistribution.enabled.
        return "develocity.testDistribution";
    }

    @Override
    public Property<Boolean> getEnabled() {
        // The name string matches the property's name under both prefixes, so every getter below
        // follows this pattern with its own name.
        return callDelegate(delegate::getEnabled, "enabled");
    }

    @Override
    public Property<Integer> getMaxLocalExecutors() {
        return callDelegate(delegate::getMaxLocalExecutors, "maxLocalExecutors");
    }

    @Override
    public Property<Integer> getMaxRemoteExecutors() {
        return callDelegate(delegate::getMaxRemoteExecutors, "maxRemoteExecutors");
    }

    @Override
    public Property<Boolean> getRemoteExecutionPreferred() {
        return callDelegate(delegate::getRemoteExecutionPreferred, "remoteExecutionPreferred");
    }

    @Override
    public Property<Duration> getWaitTimeout() {
        return callDelegate(delegate::getWaitTimeout, "waitTimeout");
    }

    @Override
    public Property<Integer> getMaxPartitionsPerRemoteSession() {
        // This and the remote session duration below only matter for executors on the distribution
        // broker's agents.
        return callDelegate(delegate::getMaxPartitionsPerRemoteSession, "maxPartitionsPerRemoteSession");
    }

    @Override
    public Property<Duration> getMaxRemoteSessionDuration() {
        return callDelegate(delegate::getMaxRemoteSessionDuration, "maxRemoteSessionDuration");
    }

    @Override
    public Property<Duration> getForkedVMShutdownTimeout() {
        return callDelegate(delegate::getForkedVMShutdownTimeout, "forkedVMShutdownTimeout");
    }

    @Override
    public Property<Duration> getPreferredMaxDuration() {
        return callDelegate(delegate::getPreferredMaxDuration, "preferredMaxDuration");
    }

    @Override
    public Property<Integer> getUnknownHistoryPartitionSize() {
        return callDelegate(delegate::getUnknownHistoryPartitionSize, "unknownHistoryPartitionSize");
    }

    @Override
    public Property<Boolean> getUseAgentDemandOptimization() {
        return callDelegate(delegate::getUseAgentDemandOptimization, "useAgentDemandOptimization");
    }

    @Override
    public Property<Boolean> getUseErsatzEngineForJUnitVintageDiscovery() {
        return callDelegate(delegate::getUseErsatzEngineForJUnitVintageDiscovery, "useErsatzEngineForJUnitVintageDiscovery");
    }

    @Override
    public Property<Boolean> getRetryInSameJvm() {
        return callDelegate(delegate::getRetryInSameJvm, "retryInSameJvm");
    }

    @Override
    public SetProperty<String> getRequirements() {
        // A SetProperty, which start in TestAccelerationEventsListener reads as the request's
        // requirements and turns into strings.
        return callDelegate(delegate::getRequirements, "requirements");
    }

    @Override
    public Property<Boolean> getFallbackToRegularExecutionOnMissingPrerequisites() {
        return callDelegate(delegate::getFallbackToRegularExecutionOnMissingPrerequisites, "fallbackToRegularExecutionOnMissingPrerequisites");
    }

    @Override
    public TestClasses getLocalOnly() {
        // localOnly and remoteOnly return the delegate's TestClasses object rather than a
        // property, yet go through the same deprecation path.
        return callDelegate(delegate::getLocalOnly, "localOnly");
    }

    @Override
    public TestClasses getRemoteOnly() {
        return callDelegate(delegate::getRemoteOnly, "remoteOnly");
    }
}
