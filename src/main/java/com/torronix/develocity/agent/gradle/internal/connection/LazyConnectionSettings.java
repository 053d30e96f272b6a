package com.torronix.develocity.agent.gradle.internal.connection;

import com.torronix.develocity.agent.gradle.internal.provider.ProviderApi;
import com.torronix.scan.agent.http.Headers;
import com.torronix.scan.plugin.internal.connection.settings.ConnectionSettings;

import org.gradle.api.provider.Property;

/**
 * Connection settings read from the configuration's properties when a connection is made, so
 * changes made until then count.
 */
public final class LazyConnectionSettings implements ConnectionSettings {

    private final ProviderApi providerApi;
    private final Property<String> server;
    private final Property<Boolean> allowUntrustedServer;
    private final Property<String> accessKey;
    private final Property<String> projectId;
    private final Property<String> buildScanServer;
    private final Headers userSpecifiedHeaders;

    /**
     * The build scan server, when set, replaces the server for publishing build scans only.
     */
    public LazyConnectionSettings(ProviderApi providerApi, Property<String> server, Property<Boolean> allowUntrustedServer, Property<String> accessKey,
                                  Property<String> projectId, Property<String> buildScanServer, Headers userSpecifiedHeaders) {
        this.providerApi = providerApi;
        this.server = server;
        this.allowUntrustedServer = allowUntrustedServer;
        this.accessKey = accessKey;
        this.projectId = projectId;
        this.buildScanServer = buildScanServer;
        this.userSpecifiedHeaders = userSpecifiedHeaders;
    }
}
