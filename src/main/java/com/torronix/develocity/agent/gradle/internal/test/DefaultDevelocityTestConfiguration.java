/*
 * Builds the test distribution, predictive test selection and test retry configurations of one
 * Test task through ProviderApi, so Gradle's object factory decorates each one, and gives every
 * setting a convention. A convention is only the value used while a setting is unset; a value the
 * build sets replaces it. The block methods run their action at once on the same instance their
 * getter returns, so the block and the getter always see one object.
 */
package com.torronix.develocity.agent.gradle.internal.test;

import com.torronix.develocity.agent.common.deprecation.DeprecationCollector;
import com.torronix.develocity.agent.gradle.internal.StateAccess;
import com.torronix.develocity.agent.gradle.internal.provider.ProviderApi;
import com.torronix.develocity.agent.gradle.test.PredictiveTestSelectionConfiguration;
import com.torronix.develocity.agent.gradle.test.TestDistributionConfiguration;
import com.torronix.develocity.agent.gradle.test.TestRetryConfiguration;
import com.torronix.enterprise.gradleplugin.testdistribution.internal.TestDistributionExtension;

import java.time.Duration;

import javax.inject.Inject;

import org.gradle.api.Action;
import org.gradle.api.provider.Provider;
import org.gradle.api.tasks.testing.Test;

/**
 * The {@code develocity} extension of a Test task, with its defaults: test distribution and
 * predictive test selection off, as many local executors as the task's parallel forks, no retries.
 */
public class DefaultDevelocityTestConfiguration implements DevelocityTestConfigurationInternal {

    private final TestDistributionExtension testDistribution;
    private final PredictiveTestSelectionConfigurationInternal predictiveTestSelection;
    private final TestRetryConfigurationInternal testRetry;

    @Inject
    public DefaultDevelocityTestConfiguration(Test test, ProviderApi providerApi, Provider<StateAccess.BuildState> stateAccess, Provider<DeprecationCollector> deprecationCollector) {
        this.testDistribution = providerApi.newInstance(TestDistributionExtension.class);
        testDistribution.getEnabled().convention(false);
        // A provider that is read when the value is asked for, so the task's maxParallelForks at
        // that moment counts. For example, if maxParallelForks = 4 is set after this line,
        // maxLocalExecutors gives 4 until it is set itself.
        testDistribution.getMaxLocalExecutors().convention(providerApi.provider(test::getMaxParallelForks));
        testDistribution.getWaitTimeout().convention(Duration.ofSeconds(30));
        testDistribution.getForkedVMShutdownTimeout().convention(Duration.ofSeconds(10));
        testDistribution.getRetryInSameJvm().convention(false);
        testDistribution.getFallbackToRegularExecutionOnMissingPrerequisites().convention(false);
        // Computed now, as a plain string taken from the root project's name.
        testDistribution.getRootProjectName().convention(test.getProject().getRootProject().getName());
        this.predictiveTestSelection = providerApi.newInstance(PredictiveTestSelectionConfigurationInternal.class);
        predictiveTestSelection.getEnabled().convention(false);
        predictiveTestSelection.getAlwaysSelectFlakyTests().convention(false);
        predictiveTestSelection.getDebug().convention(false);
        predictiveTestSelection.getMergeCodeCoverage().convention(false);
        predictiveTestSelection.getFallbackToRegularExecutionOnMissingPrerequisites().convention(false);
        // Follows the build directory lazily, so moving that directory moves the cache. For a task
        // named test with the default build directory this gives build/test-discovery-cache/test,
        // one directory per task name.
        predictiveTestSelection.getDiscoveryResultsCacheDirectory().convention(test.getProject().getLayout().getBuildDirectory().dir("test-discovery-cache/" + test.getName()));
        predictiveTestSelection.getDiscoveryResultsCacheMaxEntriesCount().convention(10);
        this.testRetry = providerApi.newInstance(TestRetryConfigurationInternal.class);
        // Both counts start at zero, and by default the retry plugin is not deactivated.
        testRetry.getMaxRetries().convention(0);
        testRetry.getMaxFailures().convention(0);
        testRetry.getFailOnSkippedAfterRetry().convention(false);
        testRetry.getDeactivateRetryPlugin().convention(false);
    }

    @Override
    public TestDistributionExtension getTestDistribution() {
        return testDistribution;
    }

    @Override
    public void testDistribution(Action<? super TestDistributionConfiguration> action) {
        // Runs the action immediately on this task's instance; nothing is deferred.
        action.execute(testDistribution);
    }

    @Override
    public PredictiveTestSelectionConfigurationInternal getPredictiveTestSelection() {
        return predictiveTestSelection;
    }

    @Override
    public void predictiveTestSelection(Action<? super PredictiveTestSelectionConfiguration> action) {
        action.execute(predictiveTestSelection);
    }

    @Override
    public TestRetryConfigurationInternal getTestRetry() {
        return testRetry;
    }

    @Override
    public void testRetry(Action<? super TestRetryConfiguration> action) {
        action.execute(testRetry);
    }
}
