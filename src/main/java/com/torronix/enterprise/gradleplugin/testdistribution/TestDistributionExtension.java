package com.torronix.enterprise.gradleplugin.testdistribution;

/**
 * The legacy {@code distribution} extension of a Test task; {@code develocity.testDistribution}
 * holds its settings.
 */
public interface TestDistributionExtension {
}
