package com.torronix.enterprise.gradleplugin.testacceleration.internal.retry;

import com.torronix.develocity.agent.common.deprecation.DeprecationCollector;
import com.torronix.develocity.agent.gradle.internal.provider.ProviderApi;
import com.torronix.develocity.agent.gradle.internal.test.TestRetryConfigurationInternal;

import org.gradle.api.provider.Provider;
import org.gradle.api.tasks.testing.Test;

/**
 * Sets up test retry of a Test task; with test acceleration the request carries the settings and
 * the client retries.
 */
public interface RetryConfigurer {

    void configure(Test testTask, Provider<Boolean> isTestAccelerationEnabled, ProviderApi providerApi, TestRetryConfigurationInternal configuration,
                   Provider<DeprecationCollector> deprecationCollector);

    /**
     * Whether the settings come from a {@code retry} extension that another plugin adds later. The
     * plugin registers its own unless the task already has one when it is configured.
     */
    static boolean usesExternalRetryExtension(DeprecationCollector deprecationCollector) {
        // Always false, so the plugin registers its own retry extension whenever the task lacks
        // one. The collector is not read.
        return false;
    }
}
