/*
 * Bundles what is needed to run one test task: identity, discovery, workspace and fork options,
 * retry and stack trace settings, and the distribution, selection and coverage configurations.
 * Variants by executor location copy every setting and replace only the distribution config.
 */
package com.torronix.enterprise.testacceleration.client.execution;

import com.torronix.enterprise.testacceleration.client.executor.WorkspaceOptions;
import com.torronix.enterprise.testacceleration.client.model.RequestIdentifier;
import com.torronix.enterprise.testacceleration.client.model.TestTargetIdentifier;
import com.torronix.enterprise.testdistribution.launcher.javaexec.ForkOptions;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.DiscoverTestsCommand;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.RetryConfig;

import java.nio.file.Path;

import javax.annotation.Nullable;

/**
 * What to run for a test task and how: the discovery command, the fork options and the settings of
 * distribution, selection and coverage.
 */
public abstract class TestAccelerationRequest {

    public static TestAccelerationRequest create(RequestIdentifier requestIdentifier, TestTargetIdentifier testTargetIdentifier, DiscoverTestsCommand discoverTestsCommand,
                                                 WorkspaceOptions workspaceOptions, ForkOptions forkOptions, @Nullable Long forkEvery, RetryConfig retryConfig,
                                                 boolean isCaptureTrimmedStackTraces, DistributionConfig testDistributionConfig,
                                                 PredictiveTestSelectionConfig predictiveTestSelectionConfig, CodeCoverageConfig codeCoverageConfig) {
        // Arguments go on in the same order; forkEvery may be null for no limit.
        return ImmutableTestAccelerationRequest.create(requestIdentifier, testTargetIdentifier, discoverTestsCommand, workspaceOptions, forkOptions, forkEvery, retryConfig,
            isCaptureTrimmedStackTraces, testDistributionConfig, predictiveTestSelectionConfig, codeCoverageConfig);
    }

    public abstract RequestIdentifier getRequestIdentifier();

    public abstract TestTargetIdentifier getTestTargetIdentifier();

    public abstract DiscoverTestsCommand getDiscoverTestsCommand();

    public abstract WorkspaceOptions getWorkspaceOptions();

    public abstract ForkOptions getForkOptions();

    /**
     * How many tests a session may run at most; null means no limit.
     */
    @Nullable
    public abstract Long getForkEvery();

    public abstract RetryConfig getRetryConfig();

    public abstract boolean isCaptureTrimmedStackTraces();

    /**
     * PartitioningStep reads the unknown-history partition size and the preferred maximum duration
     * from this.
     */
    public abstract DistributionConfig getTestDistributionConfig();

    public abstract PredictiveTestSelectionConfig getPredictiveTestSelectionConfig();

    public abstract CodeCoverageConfig getCodeCoverageConfig();

    @Nullable
    public Long getMaxTotalTests() {
        // The total-test limit is the fork-every value itself, null included.
        return getForkEvery();
    }

    /**
     * The JaCoCo file that coverage is merged into.
     */
    @Nullable
    public Path getDestination() {
        // Null when no JaCoCo file is set; TestSelectionStep then requests no coverage merge.
        return getCodeCoverageConfig().getJacocoDestinationFile().orElse(null);
    }

    /**
     * The request after authentication at the server was rejected: local executors only.
     */
    public TestAccelerationRequest toFallbackRequest() {
        // Identical to localOnly(), so the fallback has zero remote executors.
        return localOnly();
    }

    public TestAccelerationRequest localOnly() {
        // Only the remote executor limit changes; the local limit and every other setting stay as
        // they were.
        return withDistributionConfig(getTestDistributionConfig().withMaxRemoteExecutors(0));
    }

    public TestAccelerationRequest remoteOnly() {
        // The mirror of localOnly(): the local executor limit becomes zero, so the work goes to
        // remote executors.
        return withDistributionConfig(getTestDistributionConfig().withMaxLocalExecutors(0));
    }

    private TestAccelerationRequest withDistributionConfig(DistributionConfig distributionConfig) {
        // Builds a new request holding every field of this one except the distribution config.
        return ImmutableTestAccelerationRequest.builder().from(this).setTestDistributionConfig(distributionConfig).build();
    }
}
