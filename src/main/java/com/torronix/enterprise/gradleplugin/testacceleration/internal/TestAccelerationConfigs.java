/*
 * Builds one TestAccelerationRequest for a single Gradle test task from the task's config, the
 * test distribution and test selection extensions, and the retry configuration.
 * createExecutionConfig reads each setting, validates its range and throws
 * InvalidUserDataException as soon as a value is out of range. It then hands the checked values to
 * private helpers that build the fork options, discovery command, workspace options, retry config
 * and selection config. Fork options are built early because their dry-run and test-filter state
 * feeds both the filtered-run check and the discovery command's configuration parameters. The
 * helpers share no state beyond their arguments, though several read the current process
 * environment or system properties.
 */
package com.torronix.enterprise.gradleplugin.testacceleration.internal;

import com.torronix.develocity.agent.gradle.internal.test.TestRetryConfigurationInternal;
import com.torronix.develocity.agent.gradle.internal.test.WorkspaceRootSpec;
import com.torronix.develocity.agent.gradle.test.PredictiveTestSelectionMode;
import com.torronix.develocity.agent.gradle.test.PredictiveTestSelectionProfile;
import com.torronix.develocity.agent.gradle.test.TestRetryConfiguration;
import com.torronix.enterprise.gradleplugin.testacceleration.internal.config.TestTaskConfig;
import com.torronix.enterprise.gradleplugin.testdistribution.internal.TestDistributionExtension;
import com.torronix.enterprise.gradleplugin.testselection.internal.TestSelectionExtension;
import com.torronix.enterprise.java.compare.Comparisons;
import com.torronix.enterprise.java.time.DurationFormatter;
import com.torronix.enterprise.java.util.Numbers;
import com.torronix.enterprise.testacceleration.client.model.RequestIdentifier;
import com.torronix.enterprise.testacceleration.client.model.TestTargetIdentifier;
import com.torronix.enterprise.testacceleration.client.execution.CodeCoverageConfig;
import com.torronix.enterprise.testacceleration.client.execution.DistributionConfig;
import com.torronix.enterprise.testacceleration.client.execution.PredictiveTestSelectionConfig;
import com.torronix.enterprise.testacceleration.client.execution.TestAccelerationRequest;
import com.torronix.enterprise.testacceleration.client.executor.WorkspaceOptions;
import com.torronix.enterprise.testacceleration.client.selection.ConfigurationFailure;
import com.torronix.enterprise.testacceleration.client.selection.PredictiveTestSelectionService;
import com.torronix.enterprise.testacceleration.client.selection.TestTargetInputs;
import com.torronix.enterprise.testdistribution.broker.protocol.shared.id.SubscriptionId;
import com.torronix.enterprise.testdistribution.broker.protocol.model.BuildRequirement;
import com.torronix.enterprise.testdistribution.launcher.javaexec.ForkOptions;
import com.torronix.enterprise.testdistribution.launcher.javaexec.ModulePath;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.DiscoverTestsCommand;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.LocalExecutionCriteria;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.MustRunCriteria;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.RemoteExecutionCriteria;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestFilters;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.RetryConfig;
import com.torronix.enterprise.version.buildagent.BuildToolType;
import com.torronix.scan.plugin.internal.capture.task.NamedTaskKey;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.gradle.api.InvalidUserDataException;

/**
 * Holds only static helpers and keeps no instance state, so each call depends only on its
 * arguments, the process environment and system properties.
 */
class TestAccelerationConfigs {
    /**
     * Reads and checks the settings in a fixed order, so a build with several invalid settings
     * reports only the first one met here.
     */
    static TestAccelerationRequest createExecutionConfig(
            NamedTaskKey taskKey,
            TestTaskConfig taskConfig,
            TestDistributionExtension distribution,
            TestSelectionExtension selection,
            TestRetryConfigurationInternal testRetry,
            Supplier<Optional<TestTargetInputs>> testTargetInputsSupplier,
            BooleanSupplier buildScanPublicationEnabled,
            BooleanSupplier captureTargetInputFiles,
            CodeCoverageConfig codeCoverageConfig
    ) {
        // Uses the distribution's own limit only when distribution is enabled; otherwise it falls
        // back to the task's parallel fork count. For example, with distribution off and
        // maxParallelForks 4, this gives 4 local executors.
        int maxLocalExecutors = distribution.getEnabled().get()
            ? distribution.getMaxLocalExecutors().get()
            : taskConfig.getMaxParallelForks();

        // Zero passes this check; only negative values are rejected, so local execution can be
        // switched off entirely.
        if (maxLocalExecutors < 0) {
            throw new InvalidUserDataException("maxLocalExecutors has to be greater than or equal to 0 but was " + maxLocalExecutors);
        }

        // Null means the remote limit was never set, in which case both checks below are skipped.
        // A local limit of 0 with an unset remote limit is therefore accepted.
        Integer maxRemoteExecutors = distribution.getMaxRemoteExecutors().getOrNull();

        if (maxRemoteExecutors != null) {
            if (maxRemoteExecutors < 0) {
                throw new InvalidUserDataException("maxRemoteExecutors has to be greater than or equal to 0 but was " + maxRemoteExecutors);
            }
            // Rejects only the case where both limits are zero. For example, local 0 with remote 2
            // passes, while local 0 with remote 0 throws.
            if (maxLocalExecutors == 0 && maxRemoteExecutors == 0) {
                throw new InvalidUserDataException("maxLocalExecutors and maxRemoteExecutors must not both be 0");
            }
        }

        // Uses get(), so a value must be present; zero is rejected as well as negative durations.
        Duration waitTimeout = requirePositiveDuration("waitTimeout", distribution.getWaitTimeout().get());

        // A fork-every of 0 is passed on as null rather than 0.
        Long forkEvery = taskConfig.getForkEvery();
        if (forkEvery == 0) {
            forkEvery = null;
        }

        // Null passes through unchanged, and zero is accepted because requireNonNegative tests
        // only for values below 0.
        Integer rawMaxPartitionsPerRemoteSession = distribution.getMaxPartitionsPerRemoteSession().getOrNull();
        Integer maxPartitionsPerRemoteSession = requireNonNegative("maxPartitionsPerRemoteSession", rawMaxPartitionsPerRemoteSession);

        // Null is allowed and stays null, but an explicit zero or negative duration is rejected.
        Duration rawMaxRemoteSessionDuration = distribution.getMaxRemoteSessionDuration().getOrNull();
        Duration maxRemoteSessionDuration = requirePositiveOrNullDuration("maxRemoteSessionDuration", rawMaxRemoteSessionDuration);

        // Treated as false when the property is unset.
        boolean remoteExecutionPreferred = distribution.getRemoteExecutionPreferred().getOrElse(false);
        // An explicit maxRemoteExecutors of 0 overrides remoteExecutionPreferred
        if (Numbers.isEqual(maxRemoteExecutors, 0)) {
            remoteExecutionPreferred = false;
        }

        Duration forkedVMShutdownTimeout = requirePositiveDuration("forkedVMShutdownTimeout", distribution.getForkedVMShutdownTimeout().get());

        // The ersatz setting is resolved from both extensions before the fork options are built,
        // so conflicting values throw here rather than later.
        ForkOptions forkOptions = createForkOptions(
            taskConfig,
            forkedVMShutdownTimeout,
            isErsatzEngineEnabled(distribution, selection)
        );

        // As with the session duration, null is allowed and any present value must be strictly
        // positive.
        Duration preferredMaxDuration = requirePositiveOrNullDuration("preferredMaxDuration", distribution.getPreferredMaxDuration().getOrNull());

        Optional<Duration> requestTimeout = Optional.ofNullable(selection.getRequestTimeout().getOrNull());

        // Only negative durations throw; Duration.ZERO is not negative, so zero passes this
        // filter.
        requestTimeout.filter(Duration::isNegative).ifPresent(duration -> {
            throw new InvalidUserDataException("requestTimeout has to be either 0 to deactivate, or larger than 0, but was " + DurationFormatter.format(duration));
        });

        // The run counts as filtered when the fork options carry test filters or when Gradle-style
        // command-line includes are present.
        boolean filteredTestRun = isFilteredTestRun(taskConfig.getTestFilters(), forkOptions);

        // Must-run classes and annotations apply only when selection is enabled and the run is not
        // filtered; every other case gets empty criteria.
        MustRunCriteria mustRunCriteria = selection.getEnabledResolved() && !filteredTestRun
            ? MustRunCriteria.create(selection.getMustRun().getIncludeClasses().get(), selection.getMustRun().getIncludeAnnotationClasses().get())
            : MustRunCriteria.emptyMustRunCriteria();

        // The local-only and remote-only criteria are always built from the distribution
        // extension, even when distribution is disabled.
        LocalExecutionCriteria localExecutionCriteria = LocalExecutionCriteria.create(distribution.getLocalOnly().getIncludeClasses().get(), distribution.getLocalOnly().getIncludeAnnotationClasses().get());
        RemoteExecutionCriteria remoteExecutionCriteria = RemoteExecutionCriteria.create(distribution.getRemoteOnly().getIncludeClasses().get(), distribution.getRemoteOnly().getIncludeAnnotationClasses().get());

        // Zero is accepted here; only negative counts are rejected below.
        Integer discoveryResultsCacheMaxEntriesCount = selection.getDiscoveryResultsCacheMaxEntriesCount().get();

        if (discoveryResultsCacheMaxEntriesCount < 0) {
            throw new InvalidUserDataException(
                "discoveryResultsCacheMaxEntriesCount has to be either 0 to deactivate discovery results cache, or larger than 0, but was " + discoveryResultsCacheMaxEntriesCount
            );
        }

        // filteredTestRun is passed into createSelectionConfig as its mustRunAllTests argument.
        // The distribution-enabled flag is read again here rather than cached.
        return TestAccelerationRequest.create(
            createRequestIdentifier(distribution, taskKey),
            createTestTargetIdentifier(distribution, taskKey),
            createDiscoverTestsCommand(taskConfig, mustRunCriteria, localExecutionCriteria, remoteExecutionCriteria, forkOptions),
            createWorkspaceOptions(taskConfig, distribution),
            forkOptions,
            forkEvery,
            createRetryConfig(testRetry, distribution),
            false,
            DistributionConfig.create(
                distribution.getEnabled().get(),
                maxPartitionsPerRemoteSession,
                maxRemoteSessionDuration,
                maxLocalExecutors,
                maxRemoteExecutors,
                remoteExecutionPreferred,
                preferredMaxDuration,
                waitTimeout,
                getBuildRequirements(distribution),
                distribution.getUnknownHistoryPartitionSize().getOrNull(),
                isFailOnAuthenticationFailures(),
                distribution.getUseAgentDemandOptimization().getOrElse(false)
            ),
            createSelectionConfig(
                taskKey,
                selection,
                requestTimeout,
                testTargetInputsSupplier,
                buildScanPublicationEnabled,
                captureTargetInputFiles,
                filteredTestRun,
                selection.getAlwaysSelectFlakyTests().get(),
                discoveryResultsCacheMaxEntriesCount
            ),
            codeCoverageConfig
        );
    }

    /**
     * Each per-extension setting is read with getOrNull, so an unset value reaches the resolver as
     * null rather than false.
     */
    private static boolean isErsatzEngineEnabled(TestDistributionExtension distribution, TestSelectionExtension selection) {
        Boolean distributionErsatz = distribution.getUseErsatzEngineForJUnitVintageDiscovery().getOrNull();
        Boolean selectionErsatz = selection.getUseErsatzEngineForJUnitVintageDiscovery().getOrNull();
        return resolveErsatzEngineSetting(
            distribution.getEnabled().get(),
            selection.getEnabledResolved(),
            distributionErsatz,
            selectionErsatz
        );
    }

    /**
     * Only the settings of enabled features count. For example, with both features enabled, true
     * and null give true, while true and false throw. With only selection enabled, td=true and
     * pts=null give false, because the distribution value is ignored.
     */
    static boolean resolveErsatzEngineSetting(boolean tdEnabled, boolean ptsEnabled, Boolean tdErsatz, Boolean ptsErsatz) {
        if (tdEnabled && ptsEnabled) {
            if (tdErsatz != null && ptsErsatz != null) {
                if (tdErsatz.equals(ptsErsatz)) {
                    return tdErsatz;
                } else {
                    throw new InvalidUserDataException("useErsatzEngineForJUnitVintageDiscovery is set to different values in test distribution and predictive test selection configurations");
                }
            } else if (tdErsatz != null) {
                return tdErsatz;
            } else if (ptsErsatz != null) {
                return ptsErsatz;
            } else {
                return false;
            }
        } else if (tdEnabled) {
            return tdErsatz != null ? tdErsatz : false;
        } else if (ptsEnabled) {
            return ptsErsatz != null ? ptsErsatz : false;
        } else {
            return false;
        }
    }

    /**
     * Defaults to "true" when the system property is absent. Boolean.parseBoolean returns true
     * only for "true" in any letter case, so any other value turns this off.
     */
    private static boolean isFailOnAuthenticationFailures() {
        return Boolean.parseBoolean(System.getProperty("develocity.failOnAuthenticationFailures", "true"));
    }

    /**
     * Keyed by the root project name and the task path; the task path also becomes the
     * subscription id.
     */
    private static RequestIdentifier createRequestIdentifier(TestDistributionExtension distribution, NamedTaskKey taskKey) {
        return RequestIdentifier.create(
            distribution.getRootProjectName().get(),
            SubscriptionId.of(taskKey.taskPath())
        );
    }

    /**
     * Uses the same root project name and task path as the request identifier, so both ids name
     * the same task.
     */
    private static TestTargetIdentifier createTestTargetIdentifier(TestDistributionExtension distribution, NamedTaskKey taskKey) {
        return TestTargetIdentifier.create(
            distribution.getRootProjectName().get(),
            taskKey.taskPath()
        );
    }

    private static PredictiveTestSelectionConfig createSelectionConfig(
            NamedTaskKey taskKey,
            TestSelectionExtension selection,
            Optional<Duration> requestTimeout,
            Supplier<Optional<TestTargetInputs>> testTargetInputsSupplier,
            BooleanSupplier buildScanPublicationEnabled,
            BooleanSupplier captureTargetInputFiles,
            boolean mustRunAllTests,
            boolean alwaysSelectFlakyTests,
            Integer discoveryResultsCacheMaxEntriesCount
    ) {
        // A disabled selection extension short-circuits to a disabled config, and none of the
        // selection properties below are read.
        if (selection.getEnabledResolved()) {
            Optional<ConfigurationFailure> configurationFailure;
            // An unsupported task still produces an enabled config; the failure is recorded in it
            // rather than thrown here.
            if (taskKey.isSupportedTestTask()) {
                configurationFailure = Optional.empty();
            } else {
                configurationFailure = Optional.of(ConfigurationFailure.UNSUPPORTED_TEST_TASK);
            }

            Optional<PredictiveTestSelectionProfile> profile = Optional.ofNullable(selection.getProfile().getOrNull());

            // The mode defaults to RELEVANT_TESTS, and both mode and profile are mapped by enum
            // constant name. Enum.valueOf throws IllegalArgumentException if the service enum has
            // no constant of the same name.
            return PredictiveTestSelectionConfig.create(
                true,
                BuildToolType.GRADLE,
                requestTimeout,
                testTargetInputsSupplier,
                configurationFailure,
                buildScanPublicationEnabled,
                captureTargetInputFiles,
                mustRunAllTests,
                selection.getDebug().get(),
                alwaysSelectFlakyTests,
                PredictiveTestSelectionService.SelectionMode.valueOf(selection.getMode().getOrElse(PredictiveTestSelectionMode.RELEVANT_TESTS).name()),
                profile
                    .map(Enum::name)
                    .map(PredictiveTestSelectionService.SelectionProfile::valueOf),
                Optional.of(selection.getDiscoveryResultsCacheDirectory().get().getAsFile().toPath()),
                Optional.of(discoveryResultsCacheMaxEntriesCount),
                selection.getMergeCodeCoverage().get()
            );
        } else {
            return PredictiveTestSelectionConfig.disabled(BuildToolType.GRADLE);
        }
    }

    private static DiscoverTestsCommand createDiscoverTestsCommand(
            TestTaskConfig taskConfig,
            MustRunCriteria mustRunCriteria,
            LocalExecutionCriteria localExecutionCriteria,
            RemoteExecutionCriteria remoteExecutionCriteria,
            ForkOptions forkOptions
    ) {
        return DiscoverTestsCommand.create(
            taskConfig.getTestFramework(),
            taskConfig.getTestFilters(),
            createConfigurationParameters(taskConfig, forkOptions),
            mustRunCriteria,
            localExecutionCriteria,
            remoteExecutionCriteria
        );
    }

    /**
     * The dry-run parameter is true when either the task config or the fork options is in dry-run
     * mode, and it is stored as the string "true" or "false".
     */
    private static Map<String, String> createConfigurationParameters(TestTaskConfig testTaskConfig, ForkOptions forkOptions) {
        Map<String, String> configurationParameters = new HashMap<>();
        configurationParameters.put("junit.platform.execution.dryRun.enabled", String.valueOf(testTaskConfig.isDryRun() || forkOptions.isDryRun()));
        return configurationParameters;
    }

    /**
     * The includes list must not be null, since isEmpty is called on it directly.
     */
    private static boolean isFilteredTestRun(TestFilters testFilters, ForkOptions forkOptions) {
        return forkOptions.hasTestFilters() || !testFilters.getGradleStyleCommandLineIncludes().isEmpty();
    }

    /**
     * The module path is computed once and reused for both the fork options and the JVM arguments,
     * so the --add-modules flag always matches the module path actually passed.
     */
    private static ForkOptions createForkOptions(TestTaskConfig taskConfig, Duration forkedVMShutdownTimeout, boolean useErsatzEngineForJUnitVintageDiscovery) {
        ModulePath modulePath = createModulePath(taskConfig.getModulePath());
        // The literal worker placeholder given here is the same token used in the system property
        // that createJvmArguments appends.
        return ForkOptions.create(
            taskConfig.getJavaExecutable(),
            taskConfig.getWorkingDirectory(),
            createModulePath(taskConfig.getClasspath()),
            modulePath,
            createJvmArguments(taskConfig, modulePath),
            createEnvironmentOverrides(taskConfig),
            getUnsetEnvironmentKeys(taskConfig),
            "${org.gradle.test.worker}",
            forkedVMShutdownTimeout,
            useErsatzEngineForJUnitVintageDiscovery
        );
    }

    /**
     * Each component is turned into a Path in stream order, so classpath and module path order is
     * kept.
     */
    private static ModulePath createModulePath(Stream<? extends File> modulePathComponents) {
        return ModulePath.of(modulePathComponents.map(File::toPath)
            .collect(Collectors.toList()));
    }

    /**
     * Works on a copy, so the task's own argument list is not changed. For example, ["-Xms256m"]
     * with a non-empty module path becomes ["-Xms256m", "-Xmx512m", "--add-modules",
     * "ALL-MODULE-PATH", "-Dorg.gradle.test.worker=${org.gradle.test.worker}"].
     */
    private static List<String> createJvmArguments(TestTaskConfig taskConfig, ModulePath modulePath) {
        List<String> jvmArguments = new ArrayList<>(taskConfig.getJvmArgs());
        // Any argument starting with -Xmx counts as an explicit heap limit, so the 512m default is
        // added only when none is given.
        if (jvmArguments.stream().noneMatch(arg -> arg.startsWith("-Xmx"))) {
            jvmArguments.add("-Xmx512m");
        }
        if (!modulePath.getEntries().isEmpty()) {
            Collections.addAll(jvmArguments, "--add-modules", "ALL-MODULE-PATH");
        }
        jvmArguments.add("-Dorg.gradle.test.worker=${org.gradle.test.worker}");
        return jvmArguments;
    }

    /**
     * Keeps only task variables whose value differs from the current process environment, and
     * converts each value with toString. For example, a PATH equal to the process value is
     * dropped, while FOO=1, absent from the process, is kept as "1".
     */
    private static Map<String, String> createEnvironmentOverrides(TestTaskConfig taskConfig) {
        return taskConfig.getEnvironment().entrySet().stream()
            .filter(entry -> !isEnvironmentUnchanged(entry))
            .collect(Collectors.toMap(Map.Entry::getKey, entry -> entry.getValue().toString()));
    }

    /**
     * Returns the keys present in the process environment but missing from the task environment.
     * For example, process keys HOME and TMP with a task environment of only HOME gives {TMP}.
     */
    private static Set<String> getUnsetEnvironmentKeys(TestTaskConfig taskConfig) {
        Set<String> unsetKeys = new HashSet<>(System.getenv().keySet());
        unsetKeys.removeAll(taskConfig.getEnvironment().keySet());
        return unsetKeys;
    }

    /**
     * Objects.equals compares the raw value object with a String, so a non-String value such as
     * Integer 1 counts as changed even when the process holds "1".
     */
    private static boolean isEnvironmentUnchanged(Map.Entry<String, ?> entry) {
        return Objects.equals(entry.getValue(), System.getenv(entry.getKey()));
    }

    /**
     * Collecting into a TreeSet orders the parsed requirements by their natural ordering and drops
     * duplicates that compare equal.
     */
    private static Set<BuildRequirement> getBuildRequirements(TestDistributionExtension extension) {
        return extension.getRequirements().get().stream()
            .map(BuildRequirement::parse)
            .collect(Collectors.toCollection(TreeSet::new));
    }

    private static WorkspaceOptions createWorkspaceOptions(TestTaskConfig taskConfig, TestDistributionExtension extension) {
        return WorkspaceOptions.create(
            getWorkspaceRoots(extension),
            taskConfig.getWorkspaceInputs(),
            getProcessedResourceSpecs(extension),
            taskConfig.getWorkspaceOutputs()
        );
    }

    /**
     * Keeps the extension's iteration order and copies only each spec's name and directory.
     */
    private static List<WorkspaceOptions.WorkspaceRoot> getWorkspaceRoots(TestDistributionExtension extension) {
        List<WorkspaceOptions.WorkspaceRoot> sources = new ArrayList<>();
        for (WorkspaceRootSpec spec : extension.getWorkspaceRoots()) {
            sources.add(WorkspaceOptions.WorkspaceRoot.create(spec.getName(), spec.getDir()));
        }
        return sources;
    }

    /**
     * Each spec's files become an unordered set of paths, while the list of specs keeps the
     * extension's order.
     */
    private static List<WorkspaceOptions.ProcessedResources> getProcessedResourceSpecs(TestDistributionExtension extension) {
        return extension.getProcessedResources().stream()
            .map(spec -> WorkspaceOptions.ProcessedResources.create(
                spec.getName(),
                spec.getFiles().getFiles().stream().map(File::toPath).collect(Collectors.toSet()),
                spec.getCharset().get()
            ))
            .collect(Collectors.toList());
    }

    /**
     * The retry-in-same-JVM flag comes from the distribution extension only when distribution is
     * enabled; otherwise it is always true.
     */
    private static RetryConfig createRetryConfig(TestRetryConfigurationInternal testRetry, TestDistributionExtension distribution) {
        TestRetryConfiguration.Filter filter = testRetry.getFilter();
        TestRetryConfiguration.ClassRetryCriteria classRetry = testRetry.getClassRetry();
        return RetryConfig.normalized(
                testRetry.getMaxRetries().get(),
                testRetry.getMaxFailures().get(),
                distribution.getEnabled().get() ? distribution.getRetryInSameJvm().get() : true,
                filter.getIncludeClasses().get(),
                filter.getIncludeAnnotationClasses().get(),
                filter.getExcludeClasses().get(),
                filter.getExcludeAnnotationClasses().get(),
                classRetry.getIncludeClasses().get(),
                classRetry.getIncludeAnnotationClasses().get(),
                testRetry.getFailOnSkippedAfterRetry().get()
        );
    }

    /**
     * Null is returned unchanged, so optional durations stay unset; any present value must be
     * strictly greater than zero.
     */
    private static Duration requirePositiveOrNullDuration(String propertyName, Duration value) {
        if (value != null && Comparisons.isLessThanOrEqual(value, Duration.ZERO)) {
            throw new InvalidUserDataException(String.format("%s must be positive but was %s", propertyName, DurationFormatter.format(value)));
        }
        return value;
    }

    /**
     * Unlike the null-tolerant variant, this helper passes the value straight to the comparison,
     * so callers supply values from get().
     */
    private static Duration requirePositiveDuration(String propertyName, Duration value) {
        if (Comparisons.isLessThanOrEqual(value, Duration.ZERO)) {
            throw new InvalidUserDataException(String.format("%s must be positive but was %s", propertyName, DurationFormatter.format(value)));
        }
        return value;
    }

    /**
     * Null passes through, and the check uses longValue, so zero is accepted. For example, 0 is
     * returned as-is, while -1 throws.
     */
    private static <T extends Number> T requireNonNegative(String propertyName, T value) {
        if (value != null && value.longValue() < 0) {
            throw new InvalidUserDataException(String.format("%s must be positive but was %s", propertyName, value));
        }
        return value;
    }
}
