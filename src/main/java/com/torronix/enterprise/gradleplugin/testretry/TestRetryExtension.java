package com.torronix.enterprise.gradleplugin.testretry;

import com.torronix.develocity.agent.gradle.test.TestRetryConfiguration;

/**
 * The {@code retry} extension of a Test task; {@code develocity.testRetry} holds its settings.
 */
public interface TestRetryExtension extends TestRetryConfiguration {
}
