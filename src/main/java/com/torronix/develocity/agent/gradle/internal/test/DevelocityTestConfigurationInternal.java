package com.torronix.develocity.agent.gradle.internal.test;

import com.torronix.develocity.agent.gradle.test.DevelocityTestConfiguration;
import com.torronix.enterprise.gradleplugin.testdistribution.internal.TestDistributionExtension;

/**
 * The {@code develocity} extension of a Test task with the members the plugin uses.
 */
public interface DevelocityTestConfigurationInternal extends DevelocityTestConfiguration {

    /**
     * These narrowed return types give the plugin the internal members without casts.
     */
    @Override
    TestDistributionExtension getTestDistribution();

    @Override
    PredictiveTestSelectionConfigurationInternal getPredictiveTestSelection();

    @Override
    TestRetryConfigurationInternal getTestRetry();
}
