package com.torronix.develocity.agent.gradle.internal;

import com.torronix.develocity.agent.gradle.DevelocityConfiguration;
import com.torronix.develocity.agent.gradle.internal.scan.BuildScanConfigurationInternal;
import com.torronix.scan.plugin.internal.connection.settings.ConnectionSettings;

/**
 * The {@code develocity} extension as the plugin's own code sees it.
 */
public interface DevelocityConfigurationInternal extends DevelocityConfiguration {

    /**
     * Narrows the return type so that plugin code gets the internal members without a cast.
     */
    @Override
    BuildScanConfigurationInternal getBuildScan();

    /**
     * The connection to the server, read from this configuration when it is made.
     */
    ConnectionSettings asConnectionSettings();
}
