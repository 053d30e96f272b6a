package com.torronix.enterprise.gradleplugin.testdistribution;

import com.torronix.develocity.agent.gradle.test.TestDistributionConfiguration;

/**
 * The legacy {@code distribution} extension of a Test task; {@code develocity.testDistribution}
 * holds its settings.
 */
public interface TestDistributionExtension extends TestDistributionConfiguration {
}
