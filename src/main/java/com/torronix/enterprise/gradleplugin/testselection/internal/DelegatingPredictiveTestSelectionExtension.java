/*
 * Keeps build scripts that still use a Test task's predictiveSelection extension working by
 * routing each getter to the same-named getter of the shared predictive test selection
 * configuration. Every call goes through callDelegate from PrefixDeprecationSupport, which gets
 * the delegate's getter and the property name. The collector and the two prefixes returned here
 * are what that interface is given to work with. Values read or set through the returned
 * properties are the delegate's own, so both extension names stay in step.
 */
package com.torronix.enterprise.gradleplugin.testselection.internal;

import com.torronix.develocity.agent.common.deprecation.DeprecationCollector;
import com.torronix.develocity.agent.gradle.internal.provider.ProviderApi;
import com.torronix.develocity.agent.gradle.internal.test.PredictiveTestSelectionConfigurationInternal;
import com.torronix.develocity.agent.gradle.test.PredictiveTestSelectionMode;
import com.torronix.develocity.agent.gradle.test.PredictiveTestSelectionProfile;
import com.torronix.develocity.agent.gradle.test.TestDistributionConfiguration;
import com.torronix.enterprise.gradleplugin.internal.extension.PrefixDeprecationSupport;
import com.torronix.enterprise.gradleplugin.testselection.PredictiveTestSelectionExtension;

import java.time.Duration;

import javax.inject.Inject;

import org.gradle.api.file.DirectoryProperty;
import org.gradle.api.provider.Property;
import org.gradle.api.provider.Provider;

/**
 * The legacy {@code predictiveSelection} extension, whose settings are those of
 * {@code develocity.predictiveTestSelection}; each use is reported as deprecated.
 */
public class DelegatingPredictiveTestSelectionExtension implements PredictiveTestSelectionExtension, PrefixDeprecationSupport {

    /**
     * The configuration behind develocity.predictiveTestSelection; this class keeps no settings of
     * its own.
     */
    private final PredictiveTestSelectionConfigurationInternal delegate;
    /**
     * Kept as a Provider and handed out unchanged through getDeprecationCollector.
     */
    private final Provider<DeprecationCollector> deprecationCollector;

    @Inject
    public DelegatingPredictiveTestSelectionExtension(ProviderApi providerApi, PredictiveTestSelectionConfigurationInternal delegate, Provider<DeprecationCollector> deprecationCollector) {
        this.delegate = delegate;
        this.deprecationCollector = deprecationCollector;
    }

    @Override
    public Provider<DeprecationCollector> getDeprecationCollector() {
        return deprecationCollector;
    }

    /**
     * The two prefixes pair the legacy and current extension names for each property passed to
     * callDelegate.
     */
    @Override
    public String getDeprecatedExtensionPrefix() {
        return "predictiveSelection";
    }

    @Override
    public String getReplacementExtensionPrefix() {
        return "develocity.predictiveTestSelection";
    }

    /**
     * The string given with each getter is that getter's property name, e.g. getEnabled with
     * enabled; keep the two in step when adding a property.
     */
    @Override
    public Property<Boolean> getEnabled() {
        return callDelegate(delegate::getEnabled, "enabled");
    }

    @Override
    public Property<Duration> getRequestTimeout() {
        return callDelegate(delegate::getRequestTimeout, "requestTimeout");
    }

    @Override
    public Property<PredictiveTestSelectionMode> getMode() {
        return callDelegate(delegate::getMode, "mode");
    }

    @Override
    public Property<PredictiveTestSelectionProfile> getProfile() {
        return callDelegate(delegate::getProfile, "profile");
    }

    @Override
    public Property<Boolean> getAlwaysSelectFlakyTests() {
        return callDelegate(delegate::getAlwaysSelectFlakyTests, "alwaysSelectFlakyTests");
    }

    @Override
    public Property<Boolean> getDebug() {
        return callDelegate(delegate::getDebug, "debug");
    }

    @Override
    public Property<Boolean> getMergeCodeCoverage() {
        return callDelegate(delegate::getMergeCodeCoverage, "mergeCodeCoverage");
    }

    @Override
    public Property<Boolean> getUseErsatzEngineForJUnitVintageDiscovery() {
        return callDelegate(delegate::getUseErsatzEngineForJUnitVintageDiscovery, "useErsatzEngineForJUnitVintageDiscovery");
    }

    @Override
    public Property<Boolean> getFallbackToRegularExecutionOnMissingPrerequisites() {
        return callDelegate(delegate::getFallbackToRegularExecutionOnMissingPrerequisites, "fallbackToRegularExecutionOnMissingPrerequisites");
    }

    /**
     * The directory property and the nested mustRun classes take the same route, so their uses are
     * reported like the plain properties.
     */
    @Override
    public DirectoryProperty getDiscoveryResultsCacheDirectory() {
        return callDelegate(delegate::getDiscoveryResultsCacheDirectory, "discoveryResultsCacheDirectory");
    }

    @Override
    public Property<Integer> getDiscoveryResultsCacheMaxEntriesCount() {
        return callDelegate(delegate::getDiscoveryResultsCacheMaxEntriesCount, "discoveryResultsCacheMaxEntriesCount");
    }

    /**
     * Returns the delegate's mustRun classes, typed as the TestClasses of the test distribution
     * configuration.
     */
    @Override
    public TestDistributionConfiguration.TestClasses getMustRun() {
        return callDelegate(delegate::getMustRun, "mustRun");
    }
}
