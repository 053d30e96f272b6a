package com.torronix.develocity.agent.gradle.internal.test;

import com.torronix.develocity.agent.gradle.internal.provider.ProviderApi;
import com.torronix.develocity.agent.gradle.test.TestRetryConfiguration;
import com.torronix.proxy.Proxies;

import org.gradle.api.provider.Property;
import org.gradle.api.provider.Provider;
import org.gradle.api.tasks.Internal;

/**
 * Test retry of a Test task, with whether the plugin's own retry is off.
 */
public interface TestRetryConfigurationInternal extends TestRetryConfiguration {

    /**
     * True while the tests run through test acceleration, which retries them itself.
     */
    @Internal
    Property<Boolean> getDeactivateRetryPlugin();

    /**
     * Whether failed tests are run again at all.
     */
    @Internal
    default boolean isActive() {
        // get() throws if maxRetries has no value; zero or less means failed tests are not run
        // again.
        return getMaxRetries().get() > 0;
    }

    /**
     * Takes the settings from another {@code retry} extension of the task, whose members are named
     * as these; it is looked up when a value is read.
     */
    default void useExtension(ProviderApi providerApi, Provider<?> extension) {
        // The extension is mapped lazily, so the other plugin may still configure it after this
        // call; each property below reads its value only when it is queried.
        Provider<TestRetryConfiguration> retry = extension.map(object -> Proxies.create(object, RetryExtension.class));
        getMaxRetries().set(retry.flatMap(TestRetryConfiguration::getMaxRetries));
        getMaxFailures().set(retry.flatMap(TestRetryConfiguration::getMaxFailures));
        getFailOnSkippedAfterRetry().set(retry.flatMap(TestRetryConfiguration::getFailOnSkippedAfterRetry));
        getFilter().getIncludeClasses().set(retry.flatMap(settings -> settings.getFilter().getIncludeClasses()));
        getFilter().getIncludeAnnotationClasses().set(retry.flatMap(settings -> settings.getFilter().getIncludeAnnotationClasses()));
        getFilter().getExcludeClasses().set(retry.flatMap(settings -> settings.getFilter().getExcludeClasses()));
        getFilter().getExcludeAnnotationClasses().set(retry.flatMap(settings -> settings.getFilter().getExcludeAnnotationClasses()));
        // ClassRetryCriteria has only include sets, so two lines cover class retry.
        getClassRetry().getIncludeClasses().set(retry.flatMap(settings -> settings.getClassRetry().getIncludeClasses()));
        getClassRetry().getIncludeAnnotationClasses().set(retry.flatMap(settings -> settings.getClassRetry().getIncludeAnnotationClasses()));
    }

    /**
     * The settings as the retry executer reads them.
     */
    default TestRetryConfiguration extensionAccessor() {
        // Returns this configuration itself, not a copy, so reads see later changes.
        return this;
    }

    /**
     * Another plugin's {@code retry} extension, seen through the members of this configuration.
     */
    interface RetryExtension extends TestRetryConfiguration, Proxies.Wrapper<Object> {
    }
}
