/*
 * Connects a Gradle Test task to a retry extension named "retry" and, when it registers its own
 * extension, to a retrying test executer. If an external extension is used, or one already exists
 * on the task, the configuration simply points at it. Otherwise it registers a new extension and
 * adds two actions. A doFirst action wraps the task's executer in a RetryTestExecuter, and a
 * doLast action calls failWithNonRetriedTestsIfAny on it. Both actions act only when test
 * acceleration is off and the retry configuration is active.
 */
package com.torronix.enterprise.gradleplugin.testacceleration.internal.retry;

import com.torronix.develocity.agent.common.deprecation.DeprecationCollector;
import com.torronix.develocity.agent.gradle.internal.provider.ProviderApi;
import com.torronix.develocity.agent.gradle.internal.test.TestRetryConfigurationInternal;
import com.torronix.develocity.agent.gradle.test.TestRetryConfiguration;
import com.torronix.enterprise.gradleplugin.testretry.TestRetryExtension;
import com.torronix.enterprise.gradleplugin.testretry.internal.DefaultTestRetryExtension;
import com.torronix.obfuscation.KeepMethodNames;
import com.torronix.proxy.Proxies;
import com.torronix.proxy.UseDefault;
import com.torronix.scan.plugin.internal.dep.org.gradle.testretry.internal.executer.RetryTestExecuter;

import org.gradle.api.Action;
import org.gradle.api.GradleException;
import org.gradle.api.Task;
import org.gradle.api.internal.tasks.testing.JvmTestExecutionSpec;
import org.gradle.api.internal.tasks.testing.TestExecuter;
import org.gradle.api.model.ObjectFactory;
import org.gradle.api.provider.Provider;
import org.gradle.api.tasks.testing.Test;
import org.gradle.internal.reflect.Instantiator;

public class TestRetryConfigurer implements RetryConfigurer {

    /**
     * A retry plugin of the task stands down while this plugin's own retry settings apply.
     */
    public static boolean shouldDeactivateRetryPlugin(TestRetryConfigurationInternal configuration, DeprecationCollector deprecationCollector) {
        // Example: with no external extension and an active configuration, this returns true. An
        // external extension makes it false whatever the configuration says.
        return !RetryConfigurer.usesExternalRetryExtension(deprecationCollector) && configuration.isActive();
    }

    @Override
    public void configure(
        Test testTask,
        Provider<Boolean> isTestAccelerationEnabled,
        ProviderApi providerApi,
        TestRetryConfigurationInternal configuration,
        Provider<DeprecationCollector> deprecationCollector
    ) {
        if (RetryConfigurer.usesExternalRetryExtension(deprecationCollector.get())) {
            // The extension is looked up inside the provider lambda each time it is evaluated, not
            // during this call.
            configuration.useExtension(providerApi, providerApi.provider(() -> testTask.getExtensions().findByName("retry")));
        } else {
            Object existingRetryExtension = testTask.getExtensions().findByName("retry");
            if (existingRetryExtension != null) {
                // Unlike the branch above, this captures the instance found now and returns it as
                // is.
                configuration.useExtension(providerApi, providerApi.provider(() -> existingRetryExtension));
                testTask.getLogger().info("The Develocity Gradle plugin skips registering a retry extension for this project, because it is already present.");
            } else {
                registerRetryExtension(createRetryExtension(providerApi, configuration, deprecationCollector), testTask);
                ObjectFactory objectFactory = testTask.getProject().getObjects();
                // Example: when acceleration is enabled this maps to false, so both actions do
                // nothing. When acceleration is disabled and the configuration is active, it maps
                // to true.
                Provider<Boolean> isRetryEnabled = isTestAccelerationEnabled.map(isAccelerationEnabled -> !isAccelerationEnabled && configuration.isActive());
                // The two actions pair up: the installer puts the RetryTestExecuter in place
                // before the tests run, and the checker expects to find it there afterwards.
                testTask.doFirst(new RetryExecuterInstaller(isRetryEnabled, configuration, objectFactory));
                testTask.doLast(new RetryFailureChecker(isRetryEnabled));
            }
        }
    }

    private static TestRetryExtension createRetryExtension(ProviderApi providerApi, TestRetryConfiguration configuration, Provider<DeprecationCollector> deprecationCollector) {
        return providerApi.newInstance(DefaultTestRetryExtension.class, providerApi, configuration, deprecationCollector);
    }

    private static void registerRetryExtension(TestRetryExtension retryExtension, Test testTask) {
        testTask.getExtensions().add(TestRetryExtension.class, "retry", retryExtension);
    }

    static class RetryExecuterInstaller extends TestTaskAction {

        private final TestRetryConfigurationInternal configuration;
        private final ObjectFactory objectFactory;

        RetryExecuterInstaller(Provider<Boolean> isRetryEnabled, TestRetryConfigurationInternal configuration, ObjectFactory objectFactory) {
            super(isRetryEnabled);
            this.configuration = configuration;
            this.objectFactory = objectFactory;
        }

        @Override
        public void applyToTestTask(Test testTask) {
            TestTaskAdapter adapter = TestTaskAdapter.of(testTask);
            // The argument is built first, so the retry executer wraps the executer the task had
            // before this replacement.
            adapter.setTestExecuter(createRetryExecuter(adapter));
        }

        private RetryTestExecuter createRetryExecuter(TestTaskAdapter testTaskAdapter) {
            TestExecuter<JvmTestExecutionSpec> testExecuter = testTaskAdapter.getTestExecuter();
            Instantiator instantiator = testTaskAdapter.getInstantiator();
            Test testTask = testTaskAdapter.unwrap();
            return new RetryTestExecuter(
                testTask,
                configuration.extensionAccessor(),
                testExecuter,
                instantiator,
                objectFactory,
                testTask.getTestClassesDirs().getFiles(),
                testTask.getClasspath().getFiles()
            );
        }

    }

    static class RetryFailureChecker extends TestTaskAction {

        RetryFailureChecker(Provider<Boolean> isRetryEnabled) {
            super(isRetryEnabled);
        }

        @Override
        public void applyToTestTask(Test testTask) {
            TestExecuter<?> testExecuter = TestTaskAdapter.of(testTask).getTestExecuter();
            // Any other executer type means the one set in doFirst was replaced. The task then
            // fails with a GradleException instead of skipping the check.
            if (testExecuter instanceof RetryTestExecuter) {
                ((RetryTestExecuter) testExecuter).failWithNonRetriedTestsIfAny();
            } else {
                throw new GradleException(
                    "Another plugin is conflicting with the Develocity plugin and has replaced the TestExecuter with its own implementation of type " +
                        testExecuter.getClass().getName() +
                        ". Please either remove the conflicting plugin or disable retries for this task."
                );
            }
        }

    }

    /**
     * Allows to apply specific test task configuration during specific point of a test task execution.
     * <p>
     * Current Implementation knows how to check if given task is a {@linkplain Test test task} and exposes simpler interface to implement.
     */
    static abstract class TestTaskAction implements Action<Task> {

        private final Provider<Boolean> isRetryEnabled;

        TestTaskAction(Provider<Boolean> isRetryEnabled) {
            this.isRetryEnabled = isRetryEnabled;
        }

        @Override
        public void execute(Task task) {
            applyToTask(task);
        }

        public void applyToTask(Task task) {
            // The type check runs before the enabled check, so attaching this to a non-Test task
            // throws even when retry is off. isRetryEnabled is read at execution time.
            if (!(task instanceof Test)) {
                throw new IllegalArgumentException(String.format("Expected test task, but was %s (name=%s, description=%s)", task.getClass().getName(), task.getName(), task.getDescription()));
            } else if (isRetryEnabled.get()) {
                applyToTestTask((Test) task);
            }
        }

        abstract void applyToTestTask(Test testTask);

        @KeepMethodNames
        public interface TestTaskAdapter extends Proxies.Wrapper<Test> {
            static TestTaskAdapter of(Test testTask) {
                return Proxies.create(testTask, TestTaskAdapter.class);
            }

            TestExecuter<JvmTestExecutionSpec> createTestExecuter();

            void setTestExecuter(RetryTestExecuter retryTestExecuter);

            Instantiator getInstantiator();

            @UseDefault
            default TestExecuter<JvmTestExecutionSpec> getTestExecuter() {
                return createTestExecuter();
            }

        }
    }

}
