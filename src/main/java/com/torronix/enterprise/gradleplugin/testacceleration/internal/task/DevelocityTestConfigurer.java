/*
 * Sets up one Test task for Develocity test acceleration by attaching the develocity, distribution
 * and predictiveSelection extensions. From these it derives a lazy flag that says whether the
 * accelerated executer should run, and it registers task actions driven by that flag. The flag
 * comes from prerequisitesCheck, which finalizes both settings objects and throws when a feature
 * is on, the task is not on JUnit Platform and fallback is not allowed. Because doFirst prepends,
 * the executer installer runs before the coverage merge action. The conflict checker, added with
 * doLast, runs after the test action to confirm the installed executer is still in place. Retry
 * plugin deactivation, retry configuration and the caching rules all read the same flag or
 * settings.
 */
package com.torronix.enterprise.gradleplugin.testacceleration.internal.task;

import com.torronix.develocity.agent.gradle.internal.StateAccess;
import com.torronix.develocity.agent.gradle.internal.test.DevelocityTestConfigurationInternal;
import com.torronix.develocity.agent.gradle.internal.test.PredictiveTestSelectionConfigurationInternal;
import com.torronix.develocity.agent.gradle.internal.test.ProcessedResourcesSpec;
import com.torronix.develocity.agent.gradle.internal.test.TestRetryConfigurationInternal;
import com.torronix.develocity.agent.gradle.test.DevelocityTestConfiguration;
import com.torronix.enterprise.gradleplugin.testacceleration.internal.TestAccelerationService;
import com.torronix.enterprise.gradleplugin.testacceleration.internal.AcceleratedTestExecuter;
import com.torronix.enterprise.gradleplugin.testdistribution.TestDistributionExtension;
import com.torronix.enterprise.gradleplugin.testdistribution.internal.DelegatingTestDistributionExtension;
import com.torronix.enterprise.gradleplugin.testselection.PredictiveTestSelectionExtension;
import com.torronix.enterprise.gradleplugin.testselection.internal.DelegatingPredictiveTestSelectionExtension;
import com.torronix.scan.plugin.internal.GradleAccessKeyRegistryLoader;

import java.io.File;
import java.util.Collections;
import java.util.Objects;

import javax.inject.Inject;

import org.gradle.api.Action;
import org.gradle.api.GradleException;
import org.gradle.api.Project;
import org.gradle.api.Task;
import org.gradle.api.Transformer;
import org.gradle.api.internal.tasks.testing.JvmTestExecutionSpec;
import org.gradle.api.internal.tasks.testing.TestExecuter;
import org.gradle.api.model.ObjectFactory;
import org.gradle.api.provider.Property;
import org.gradle.api.provider.Provider;
import org.gradle.api.provider.ProviderFactory;
import org.gradle.api.tasks.Nested;
import org.gradle.api.tasks.testing.Test;
import org.gradle.api.tasks.testing.junitplatform.JUnitPlatformOptions;
import org.gradle.process.CommandLineArgumentProvider;
import org.gradle.testing.jacoco.plugins.JacocoTaskExtension;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class DevelocityTestConfigurer implements TestConfigurer {

    /**
     * Used by the static prerequisite check to log the fallback warning when a task that is not on
     * JUnit Platform is allowed to continue.
     */
    private static final Logger log = LoggerFactory.getLogger(DevelocityTestConfigurer.class);

    private final Provider<? extends TestAccelerationService> testAccelerationService;
    private final Provider<StateAccess.BuildState> stateAccess;
    private final Provider<com.torronix.develocity.agent.common.deprecation.DeprecationCollector> deprecationCollector;
    private final com.torronix.enterprise.gradleplugin.testacceleration.internal.retry.TestRetryConfigurer retryConfigurer;
    private final com.torronix.enterprise.testacceleration.client.connector.ClientInfo clientInfo;

    DevelocityTestConfigurer(
            Provider<? extends TestAccelerationService> testAccelerationService,
            Provider<StateAccess.BuildState> stateAccess,
            Provider<com.torronix.develocity.agent.common.deprecation.DeprecationCollector> deprecationCollector,
            com.torronix.enterprise.gradleplugin.testacceleration.internal.retry.TestRetryConfigurer retryConfigurer,
            com.torronix.enterprise.testacceleration.client.connector.ClientInfo clientInfo
    ) {
        this.testAccelerationService = testAccelerationService;
        this.stateAccess = stateAccess;
        this.deprecationCollector = deprecationCollector;
        this.retryConfigurer = retryConfigurer;
        this.clientInfo = clientInfo;
    }

    @Override
    public void configure(Test test) {
        Project project = test.getProject();
        // One loader per task, built from the Gradle user home, is shared by the coverage merge
        // action and the executer installer. It falls back to the NOOP collector when no
        // deprecation collector is present.
        GradleAccessKeyRegistryLoader gradleAccessKeyRegistryLoader = new GradleAccessKeyRegistryLoader(
                project.getGradle().getGradleUserHomeDir(),
                deprecationCollector.getOrElse(com.torronix.develocity.agent.common.deprecation.DeprecationCollector.NOOP)
        );
        com.torronix.develocity.agent.gradle.internal.provider.ProviderApi providerApi = new com.torronix.develocity.agent.gradle.internal.provider.ProviderApi(project.getObjects(), project.getProviders());
        // The develocity extension has to exist first, because the distribution, selection and
        // retry parts used below are taken from it.
        DevelocityTestConfigurationInternal develocity = configureDevelocity(test, providerApi);
        TestRetryConfigurationInternal testRetry = develocity.getTestRetry();
        com.torronix.enterprise.gradleplugin.testdistribution.internal.TestDistributionSettings distributionExtension = configureTestDistribution(test, providerApi, develocity, deprecationCollector);
        com.torronix.enterprise.gradleplugin.testselection.internal.PredictiveTestSelectionSettings selectionExtension = configurePredictiveTestSelection(test, providerApi, develocity.getPredictiveTestSelection(), deprecationCollector);

        // Evaluating this check finalizes both settings objects, so they must be fully configured
        // before the flag is first read.
        Property<Boolean> prerequisitesCheck = prerequisitesCheck(providerApi, test, distributionExtension, selectionExtension);
        // finalizeValue fixes the property on its first read. The check, with its warning or
        // exception, therefore runs once per task however many consumers query the flag.
        Provider<Boolean> useCustomExecutionInfrastructure = providerApi.provider(() -> {
            prerequisitesCheck.finalizeValue();
            return prerequisitesCheck.get();
        });
        // The retry plugin is switched off whenever the accelerated executer is used; otherwise
        // TestRetryConfigurer decides.
        testRetry.getDeactivateRetryPlugin().set(retryDeactivationProvider(useCustomExecutionInfrastructure, testRetry));

        addTestConfigurationArguments(test, develocity);

        // A single listener per task, passed only to the accelerated executer through the
        // installer.
        com.torronix.enterprise.testacceleration.client.remote.RemoteOutputFragmentsListener remoteOutputFragmentsListener = new com.torronix.enterprise.testacceleration.client.remote.RemoteOutputFragmentsListener();
        // Coverage merge is added with doFirst before the executer installer, so it runs after it.
        registerCoverageMerge(test, selectionExtension, distributionExtension, gradleAccessKeyRegistryLoader);
        registerTestExecuterInstaller(
                test,
                distributionExtension,
                selectionExtension,
                testRetry,
                useCustomExecutionInfrastructure,
                gradleAccessKeyRegistryLoader,
                remoteOutputFragmentsListener
        );
        // Receives the same flag, so retry behaviour follows whether the accelerated executer is
        // in use.
        retryConfigurer.configure(test, useCustomExecutionInfrastructure, providerApi, testRetry, deprecationCollector);

        addTestKitIntegration(test, distributionExtension);
        // Added with doLast, so the check runs after the test action, by which time other plugins
        // have had their chance to replace the executer.
        addConflictCheck(test, useCustomExecutionInfrastructure);
        // When Gradle cannot handle partial results, a run with selection enabled leaves results
        // for only some tests. Its outputs are kept out of the build cache, and the task is never
        // up to date while selection is enabled.
        if (!com.torronix.develocity.agent.gradle.internal.support.GradleFeatures.handlesPartialTestResults()) {
            test.getOutputs().doNotCacheIf("partial test results were created due to Predictive Test Selection", __ -> selectionExtension.getEnabledResolved());
            test.getOutputs().upToDateWhen(__ -> !selectionExtension.getEnabledResolved());
        }
    }

    private void registerCoverageMerge(
            Test task,
            com.torronix.enterprise.gradleplugin.testselection.internal.PredictiveTestSelectionSettings selectionExtension,
            com.torronix.enterprise.gradleplugin.testdistribution.internal.TestDistributionSettings distribution,
            GradleAccessKeyRegistryLoader gradleAccessKeyRegistryLoader
    ) {
        // Looked up lazily, so a Jacoco extension added after this configure call is still found.
        // With no extension, findByType gives null and the provider is empty.
        Provider<JacocoTaskExtension> jacocoExtensionProvider = task.getProject().getProviders()
                .provider(() -> task.getExtensions().findByType(JacocoTaskExtension.class));
        // Created through ObjectFactory so that CoverageMergeAction's @Inject constructor receives
        // these arguments in order.
        task.doFirst(task.getProject().getObjects().newInstance(
                CoverageMergeAction.class,
                selectionExtension,
                jacocoExtensionProvider,
                task,
                distribution,
                stateAccess,
                testAccelerationService,
                gradleAccessKeyRegistryLoader
        ));
    }

    private Provider<Boolean> retryDeactivationProvider(Provider<Boolean> useCustomExecutionInfrastructure, TestRetryConfigurationInternal testRetry) {
        // The or short-circuits: when the accelerated executer is used,
        // shouldDeactivateRetryPlugin is not called at all. The mapping stays lazy and follows the
        // flag's single evaluation.
        return useCustomExecutionInfrastructure
                .map(new Transformer<Boolean, Boolean>() {
                    @Override
                    public Boolean transform(Boolean useCustomExecutionInfrastructure) {
                        return useCustomExecutionInfrastructure || com.torronix.enterprise.gradleplugin.testacceleration.internal.retry.TestRetryConfigurer.shouldDeactivateRetryPlugin(testRetry, deprecationCollector.get());
                    }
                });
    }

    private static Property<Boolean> prerequisitesCheck(
            com.torronix.develocity.agent.gradle.internal.provider.ProviderApi providerApi,
            Test test,
            com.torronix.enterprise.gradleplugin.testdistribution.internal.TestDistributionSettings distribution,
            com.torronix.enterprise.gradleplugin.testselection.internal.PredictiveTestSelectionSettings selection
    ) {
        // Both features off gives false, and any feature on with JUnit Platform gives true.
        // Otherwise a non-lenient setup throws IllegalArgumentException and a lenient one logs and
        // still gives true. Example: only distribution on, options that are not JUnit Platform,
        // and distribution fallback true log "Test Distribution only supports JUnit Platform,
        // falling back to regular test execution" and give true.
        Property<Boolean> result = providerApi.property(Boolean.class);
        result.set(providerApi.provider(() -> {
            // Both settings objects are finalized before any of their values are read for the
            // decision.
            distribution.finalizeValues();
            selection.finalizeValues();
            boolean distributionEnabled = distribution.getEnabled().get();
            boolean selectionEnabled = selection.getEnabledResolved();
            if (!distributionEnabled && !selectionEnabled) {
                return false;
            }

            if (isJUnitPlatform(test)) {
                return true;
            }

            boolean isLenient = allowsFallbackToRegularExecution(
                    distribution,
                    selection,
                    distributionEnabled,
                    selectionEnabled
            );
            String unsupportedPlatformMessage = unsupportedPlatformMessage(distribution, selection, isLenient);
            if (!isLenient) {
                throw new IllegalArgumentException(unsupportedPlatformMessage);
            }
            log.warn(unsupportedPlatformMessage);
            return true;
        }));
        return result;
    }

    private static boolean allowsFallbackToRegularExecution(
            com.torronix.enterprise.gradleplugin.testdistribution.internal.TestDistributionSettings distribution,
            com.torronix.enterprise.gradleplugin.testselection.internal.PredictiveTestSelectionSettings selection,
            boolean distributionEnabled,
            boolean selectionEnabled
    ) {
        // Only the fallback flags of enabled features count. Example: both enabled with
        // distribution true and selection false throws. Both true returns true. Only selection
        // enabled with its flag false returns false, even if the distribution flag is true.
        boolean tdFallbackOnMissingPrerequisites = distribution.isFallbackToRegularExecutionOnMissingPrerequisites();
        boolean ptsFallbackOnMissingPrerequisites = selection.getFallbackToRegularExecutionOnMissingPrerequisitesResolved();
        if (distributionEnabled && selectionEnabled && tdFallbackOnMissingPrerequisites != ptsFallbackOnMissingPrerequisites) {
            throw new IllegalArgumentException(
                    String.format("Inconsistent values for develocity.testDistribution.fallbackToRegularExecutionOnMissingPrerequisites (%s) " +
                            "and develocity.predictiveTestSelection.fallbackToRegularExecutionOnMissingPrerequisites (%s)",
                            tdFallbackOnMissingPrerequisites, ptsFallbackOnMissingPrerequisites)
            );
        }
        return (distributionEnabled && tdFallbackOnMissingPrerequisites) || (selectionEnabled && ptsFallbackOnMissingPrerequisites);
    }

    private static String unsupportedPlatformMessage(
            com.torronix.enterprise.gradleplugin.testdistribution.internal.TestDistributionSettings distribution,
            com.torronix.enterprise.gradleplugin.testselection.internal.PredictiveTestSelectionSettings selection,
            boolean isLenient
    ) {
        // Called only after at least one feature was found enabled, so the final else covers the
        // selection-only case.
        boolean distributionEnabled = distribution.getEnabled().get();
        boolean selectionEnabled = selection.getEnabledResolved();
        String message;
        // Example: both enabled and not lenient gives "Test Distribution and Predictive Test
        // Selection only support JUnit Platform."
        if(distributionEnabled && selectionEnabled) {
            message = "Test Distribution and Predictive Test Selection only support JUnit Platform";
        } else if(distributionEnabled) {
            message = "Test Distribution only supports JUnit Platform";
        } else {
            message = "Predictive Test Selection only supports JUnit Platform";
        }
        return message + (isLenient ? ", falling back to regular test execution" : ".");
    }

    private static boolean isJUnitPlatform(Test test) {
        // Decided by the type of the task's test framework options, so a task set to
        // useJUnitPlatform qualifies.
        return test.getOptions() instanceof JUnitPlatformOptions;
    }

    /**
     * Asks the task which executer it would use after the tests have run. While the flag is true,
     * any executer other than AcceleratedTestExecuter means another plugin replaced it, and the
     * build fails.
     */
    private static class TestExecuterConflictChecker implements Action<Task> {
        private final Provider<Boolean> useCustomExecutionInfrastructure;

        TestExecuterConflictChecker(Provider<Boolean> useCustomExecutionInfrastructure) {
            this.useCustomExecutionInfrastructure = useCustomExecutionInfrastructure;
        }

        @Override
        public void execute(Task task) {
            checkExecuterConflicts(task);
        }

        private void checkExecuterConflicts(Task task) {
            // When the accelerated executer is not in use the check does nothing, so a replaced
            // executer is accepted then.
            if (useCustomExecutionInfrastructure.get()) {
                TestExecuter<?> testExecuter = createExecuter((Test) task);
                if (!(testExecuter instanceof AcceleratedTestExecuter)) {
                    // Compared by class name, so the retry plugin's classes need not be loadable
                    // here.
                    if (retryExecuterClassName().equals(testExecuter.getClass().getName())) {
                        throw new GradleException("The Test Retry plugin is conflicting with the Develocity plugin. Please upgrade the Test Retry plugin to version 1.1.4 or later.");
                    } else {
                        throw new GradleException("Another plugin is conflicting with the Develocity plugin and has replaced the TestExecuter with its own implementation of type " + testExecuter.getClass().getName() + ". Please either remove the conflicting plugin or disable Test Distribution and Predictive Test Selection for this task.");
                    }
                }
            }
        }

        private static TestExecuter<JvmTestExecutionSpec> createExecuter(Test task) {
            TestExecuter<JvmTestExecutionSpec> testExecuter = com.torronix.enterprise.gradleplugin.testacceleration.internal.access.TestTaskAccess.of(task).createTestExecuter();
            // A null executer fails here with NullPointerException before any instanceof check.
            return Objects.requireNonNull(testExecuter);
        }

        // Fully qualified class name of the Test Retry plugin's executer, with dots restored
        private static String retryExecuterClassName() {
            String retryGradleClassName = "org_gradle_testretry_internal_RetryTestExecuter";
            // Example: the result is org.gradle.testretry.internal.RetryTestExecuter.
            return retryGradleClassName.replace('_', '.');
        }
    }

    private void registerTestExecuterInstaller(
            Test test,
            com.torronix.enterprise.gradleplugin.testdistribution.internal.TestDistributionSettings distribution,
            com.torronix.enterprise.gradleplugin.testselection.internal.PredictiveTestSelectionSettings selection,
            TestRetryConfigurationInternal testRetry,
            Provider<Boolean> useCustomExecutionInfrastructure,
            GradleAccessKeyRegistryLoader gradleAccessKeyRegistryLoader,
            com.torronix.enterprise.testacceleration.client.remote.RemoteOutputFragmentsListener remoteOutputFragmentsListener
    ) {
        // The task declares its use of the shared build service only on Gradle versions that
        // require such a declaration.
        if (com.torronix.develocity.agent.gradle.internal.support.GradleFeatures.requiresServiceUsageDeclaration()) {
            useTestAccelerationService(test);
        }

        ProviderFactory providers = test.getProject().getProviders();
        // The installer gets its own lazy Jacoco lookup, built the same way as in
        // registerCoverageMerge.
        test.doFirst(test.getProject().getObjects().newInstance(
                TestExecuterInstaller.class,
                distribution,
                selection,
                useCustomExecutionInfrastructure,
                testAccelerationService,
                stateAccess,
                testRetry,
                providers.provider(() -> test.getExtensions().findByType(JacocoTaskExtension.class)),
                gradleAccessKeyRegistryLoader,
                remoteOutputFragmentsListener
        ));
    }

    private void useTestAccelerationService(Test test) {
        test.usesService(testAccelerationService);
    }

    private static void addTestKitIntegration(Test test, com.torronix.enterprise.gradleplugin.testdistribution.internal.TestDistributionSettings distribution) {
        Project project = test.getProject();

        // withId runs the action immediately if java-gradle-plugin is already applied, or later
        // when it is applied, so the order of plugin application does not matter.
        project.getPlugins().withId("java-gradle-plugin", plugin -> {
            File gradleHomeDir = project.getGradle().getGradleHomeDir();
            // Without a Gradle home directory, no distribution JVM argument provider is added, but
            // the metadata resource below is still registered.
            if (gradleHomeDir != null) {
                test.getJvmArgumentProviders().add(GradleDistribution.create(
                        gradleHomeDir.toPath(), project));
            }
            distribution.getProcessedResources().register("pluginUnderTestMetadata", (ProcessedResourcesSpec spec) -> {
                spec.getFiles().from(project.getTasks().getByName("pluginUnderTestMetadata").getOutputs());
            });
        });
    }

    private static void addConflictCheck(Test test, Provider<Boolean> useCustomExecutionInfrastructure) {
        test.doLast(new TestExecuterConflictChecker(useCustomExecutionInfrastructure));
    }

    /**
     * Runs as a doFirst action. When the flag is true, it replaces the task's executer with a new
     * AcceleratedTestExecuter built from the same settings, service, loader and listener.
     */
    public static class TestExecuterInstaller implements Action<Task> {
        private final ObjectFactory objectFactory;
        private final com.torronix.enterprise.gradleplugin.testdistribution.internal.TestDistributionSettings distribution;
        private final com.torronix.enterprise.gradleplugin.testselection.internal.PredictiveTestSelectionSettings selection;
        private final Provider<Boolean> useCustomExecutionInfrastructure;
        private final Provider<TestAccelerationService> testAccelerationService;
        private final Provider<StateAccess.BuildState> stateAccess;
        private final TestRetryConfigurationInternal testRetry;
        private final Provider<JacocoTaskExtension> jacocoTaskExtension;
        private final GradleAccessKeyRegistryLoader gradleAccessKeyRegistryLoader;
        private final com.torronix.enterprise.testacceleration.client.remote.RemoteOutputFragmentsListener remoteOutputFragmentsListener;

        @Inject
        public TestExecuterInstaller(
                ObjectFactory objectFactory,
                com.torronix.enterprise.gradleplugin.testdistribution.internal.TestDistributionSettings distribution,
                com.torronix.enterprise.gradleplugin.testselection.internal.PredictiveTestSelectionSettings selection,
                Provider<Boolean> useCustomExecutionInfrastructure,
                Provider<TestAccelerationService> testAccelerationService,
                Provider<StateAccess.BuildState> stateAccess,
                TestRetryConfigurationInternal testRetry,
                Provider<JacocoTaskExtension> jacocoTaskExtension,
                GradleAccessKeyRegistryLoader gradleAccessKeyRegistryLoader,
                com.torronix.enterprise.testacceleration.client.remote.RemoteOutputFragmentsListener remoteOutputFragmentsListener
        ) {
            this.objectFactory = objectFactory;
            this.distribution = distribution;
            this.selection = selection;
            this.useCustomExecutionInfrastructure = useCustomExecutionInfrastructure;
            this.testAccelerationService = testAccelerationService;
            this.stateAccess = stateAccess;
            this.testRetry = testRetry;
            this.jacocoTaskExtension = jacocoTaskExtension;
            this.gradleAccessKeyRegistryLoader = gradleAccessKeyRegistryLoader;
            this.remoteOutputFragmentsListener = remoteOutputFragmentsListener;
        }

        @Override
        public void execute(Task task) {
            installIfEnabled(task);
        }

        public void installIfEnabled(Task task) {
            // This may be the first read of the flag. If so, the prerequisite check runs now and
            // its exception fails the task.
            if (useCustomExecutionInfrastructure.get()) {
                installExecuter((Test) task);
            }
        }

        private void installExecuter(Test task) {
            // A new executer instance is created on each execution, and the service provider is
            // resolved only at this point.
            com.torronix.enterprise.gradleplugin.testacceleration.internal.access.TestTaskAccess.of(task).setTestExecuter(
                    objectFactory.newInstance(AcceleratedTestExecuter.class,
                            task,
                            distribution,
                            selection,
                            testAccelerationService.get(),
                            stateAccess,
                            testRetry,
                            jacocoTaskExtension,
                            gradleAccessKeyRegistryLoader,
                            remoteOutputFragmentsListener
                    ));
        }
    }

    private static class ConfigurationArgumentProvider implements CommandLineArgumentProvider {
        private final DevelocityTestConfigurationInternal configuration;

        private ConfigurationArgumentProvider(DevelocityTestConfigurationInternal configuration) {
            this.configuration = configuration;
        }

        @Override
        public Iterable<String> asArguments() {
            return Collections.emptyList();
        }

        @Nested
        public DevelocityTestConfigurationInternal getConfiguration() {
            return configuration;
        }
    }

    private static void addTestConfigurationArguments(Test test, DevelocityTestConfigurationInternal configuration) {
        test.getJvmArgumentProviders().add(new ConfigurationArgumentProvider(configuration));
    }

    private DevelocityTestConfigurationInternal configureDevelocity(
            Test test,
            com.torronix.develocity.agent.gradle.internal.provider.ProviderApi providerApi
    ) {
        // The returned object is the source of the distribution, selection and retry parts used by
        // the following configuration steps.
        return TestConfigurer.createExtension(
                test,
                DevelocityTestConfiguration.class,
                "develocity",
                com.torronix.develocity.agent.gradle.internal.test.DefaultDevelocityTestConfiguration.class,
                test,
                providerApi,
                stateAccess,
                deprecationCollector
        );
    }

    private static com.torronix.enterprise.gradleplugin.testdistribution.internal.TestDistributionSettings configureTestDistribution(
            Test test,
            com.torronix.develocity.agent.gradle.internal.provider.ProviderApi providerApi,
            DevelocityTestConfigurationInternal develocity,
            Provider<com.torronix.develocity.agent.common.deprecation.DeprecationCollector> deprecationCollector
    ) {
        // The returned extension is not kept; the settings object wraps the develocity test
        // distribution configuration directly.
        TestConfigurer.createExtension(
                test,
                TestDistributionExtension.class,
                "distribution",
                DelegatingTestDistributionExtension.class,
                providerApi,
                develocity.getTestDistribution(),
                develocity.getTestRetry(),
                deprecationCollector
        );
        return new com.torronix.enterprise.gradleplugin.testdistribution.internal.TestDistributionSettings(develocity.getTestDistribution(), providerApi);
    }

    private static com.torronix.enterprise.gradleplugin.testselection.internal.PredictiveTestSelectionSettings configurePredictiveTestSelection(
            Test test,
            com.torronix.develocity.agent.gradle.internal.provider.ProviderApi providerApi,
            PredictiveTestSelectionConfigurationInternal predictiveTestSelection,
            Provider<com.torronix.develocity.agent.common.deprecation.DeprecationCollector> deprecationCollector
    ) {
        DelegatingPredictiveTestSelectionExtension extension = TestConfigurer.createExtension(
                test,
                PredictiveTestSelectionExtension.class,
                "predictiveSelection",
                DelegatingPredictiveTestSelectionExtension.class,
                providerApi,
                predictiveTestSelection,
                deprecationCollector
        );
        // Unlike the distribution settings, these settings receive both the created extension and
        // the underlying configuration.
        return providerApi.newInstance(com.torronix.enterprise.gradleplugin.testselection.internal.PredictiveTestSelectionSettings.class, providerApi, extension, predictiveTestSelection);
    }
}
