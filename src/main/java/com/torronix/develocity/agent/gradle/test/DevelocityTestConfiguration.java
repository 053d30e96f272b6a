package com.torronix.develocity.agent.gradle.test;

import org.gradle.api.Action;
import org.gradle.api.tasks.Nested;

/**
 * The {@code develocity} extension of a Test task: test distribution, predictive test selection and
 * test retry.
 */
public interface DevelocityTestConfiguration {

    @Nested
    TestDistributionConfiguration getTestDistribution();

    void testDistribution(Action<? super TestDistributionConfiguration> action);

    @Nested
    PredictiveTestSelectionConfiguration getPredictiveTestSelection();

    void predictiveTestSelection(Action<? super PredictiveTestSelectionConfiguration> action);

    @Nested
    TestRetryConfiguration getTestRetry();

    void testRetry(Action<? super TestRetryConfiguration> action);
}
