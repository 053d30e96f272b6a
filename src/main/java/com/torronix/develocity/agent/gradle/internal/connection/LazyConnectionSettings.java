package com.torronix.develocity.agent.gradle.internal.connection;

import com.torronix.develocity.agent.gradle.internal.provider.ProviderApi;
import com.torronix.scan.agent.connection.http.ServerAddress;
import com.torronix.scan.agent.http.ConnectionSpec;
import com.torronix.scan.agent.http.Headers;
import com.torronix.scan.agent.http.config.SystemProxies;
import com.torronix.scan.agent.transport.http.ProjectId;
import com.torronix.scan.plugin.internal.connection.settings.ConnectionSettings;

import org.gradle.api.logging.Logging;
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

    /**
     * Proxies come from the JVM's proxy system properties. The plugin knows no public instance, so
     * a server is always the organisation's own; debug follows Gradle's debug logging.
     */
    @Override
    public ConnectionSpec connectionSpec(Purpose purpose) {
        // The build scan server is used only for BUILD_SCAN_PUBLISHING, and only when it has a
        // value. Every other purpose, or an unset build scan server, uses server.
        String address = purpose == Purpose.BUILD_SCAN_PUBLISHING && buildScanServer.isPresent() ? buildScanServer.get() : server.getOrNull();
        // With neither address available no connection can be described, so this fails rather than
        // connecting nowhere.
        if (address == null) {
            throw new IllegalStateException("No server is configured.");
        }
        // All values are read now, on each call. A later change to a property affects only the
        // connections described after it.
        return new ConnectionSpec(
            ServerAddress.of(address),
            accessKey.getOrNull(),
            new ProjectId(projectId.getOrNull()),
            new com.torronix.scan.agent.transport.http.connection.ConnectionSpec(userSpecifiedHeaders, SystemProxies.loadFromSystemProperties(System::getProperty),
                !allowUntrustedServer.getOrElse(false)),
            false,
            Logging.getLogger(LazyConnectionSettings.class).isDebugEnabled()
        );
    }
}
