package com.torronix.develocity.agent.gradle.internal.test;

import com.torronix.develocity.agent.gradle.test.TestRetryConfiguration;

import org.gradle.api.provider.Property;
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
}
