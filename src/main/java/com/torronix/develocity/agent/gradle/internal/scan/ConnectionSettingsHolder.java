/*
 * Builds and holds the connection settings for a dual-publish target from this configuration's
 * server, untrusted-server flag and access key. setUpConnection stores a LazyConnectionSettings in
 * a settable cell and asConnectionSettings returns the cell's content, so callers need
 * setUpConnection to have run first.
 */
package com.torronix.develocity.agent.gradle.internal.scan;

abstract class ConnectionSettingsHolder implements DualPublishLazyConfiguration {

    private final com.torronix.enterprise.java.lazy.SettableValue<com.torronix.scan.plugin.internal.connection.settings.ConnectionSettings> connectionSettingsCell = com.torronix.enterprise.java.lazy.SettableValues.create();

    protected void setUpConnection(com.torronix.develocity.agent.gradle.internal.provider.ProviderApi providerApi, com.torronix.scan.agent.http.Headers userSpecifiedHeaders) {
        connectionSettingsCell.set(new com.torronix.develocity.agent.gradle.internal.connection.LazyConnectionSettings(
            providerApi,
            getServer(),
            getAllowUntrustedServer(),
            getAccessKey(),
            providerApi.property(String.class),
            providerApi.property(String.class),
            userSpecifiedHeaders
        ));
    }

    @Override
    public final com.torronix.scan.plugin.internal.connection.settings.ConnectionSettings asConnectionSettings() {
        return connectionSettingsCell.get();
    }

}
