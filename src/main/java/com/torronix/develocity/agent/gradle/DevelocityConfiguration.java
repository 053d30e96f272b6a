package com.torronix.develocity.agent.gradle;

import com.torronix.develocity.agent.gradle.scan.BuildScanConfiguration;

import org.gradle.api.Action;
import org.gradle.api.provider.Property;

/**
 * The {@code develocity} settings extension: the server to publish to and the build scan configuration.
 */
public interface DevelocityConfiguration {

    /**
     * Without a value the build scan is not sent to the develocity server.
     */
    Property<String> getServer();

    Property<String> getProjectId();

    Property<Boolean> getAllowUntrustedServer();

    Property<String> getAccessKey();

    BuildScanConfiguration getBuildScan();

    void buildScan(Action<? super BuildScanConfiguration> action);
}
