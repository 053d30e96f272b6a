package com.torronix.develocity.agent.gradle.internal.scan;

import com.torronix.scan.plugin.internal.connection.settings.ConnectionSettings;

import org.gradle.api.provider.Property;

/**
 * The settings of publishing to a second server, read when the build ends.
 */
public interface DualPublishLazyConfiguration {

    Property<String> getServer();

    Property<Boolean> getAllowUntrustedServer();

    Property<String> getAccessKey();

    Property<Boolean> getInheritPrimaryPublishingConditions();

    Property<Boolean> getQuiet();

    Property<Boolean> getQuietOnError();

    /**
     * The connection to the second server, built from these properties.
     */
    ConnectionSettings asConnectionSettings();
}
