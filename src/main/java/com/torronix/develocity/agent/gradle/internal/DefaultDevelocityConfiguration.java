/*
 * Holds the server, project id, untrusted-server flag and access key as Gradle properties, and
 * creates the build scan configuration from the given factory on first use. The build scan block
 * and its getter share one instance, which is created under this object's lock. Connection
 * settings made from this object hold the same property objects rather than their values, so a
 * setting changed after the call still counts when a connection is made.
 */
package com.torronix.develocity.agent.gradle.internal;

import com.torronix.develocity.agent.gradle.internal.connection.LazyConnectionSettings;
import com.torronix.develocity.agent.gradle.internal.provider.ProviderApi;
import com.torronix.develocity.agent.gradle.internal.scan.BuildScanConfigurationInternal;
import com.torronix.develocity.agent.gradle.scan.BuildScanConfiguration;
import com.torronix.scan.agent.http.Headers;
import com.torronix.scan.plugin.internal.connection.settings.ConnectionSettings;

import java.util.function.Supplier;

import javax.inject.Inject;

import org.gradle.api.Action;
import org.gradle.api.provider.Property;

/**
 * The {@code develocity} extension: the server settings, and the build scan configuration, which
 * is created when first used, once the build's state exists.
 */
public class DefaultDevelocityConfiguration implements DevelocityConfigurationInternal {

    private final ProviderApi providerApi;
    private final Headers userSpecifiedHeaders;
    private final Supplier<BuildScanConfigurationInternal> buildScanFactory;
    private final Property<String> server;
    private final Property<String> projectId;
    private final Property<Boolean> allowUntrustedServer;
    private final Property<String> accessKey;
    /**
     * Null until the first getBuildScan call, and guarded by this object's monitor.
     */
    private BuildScanConfigurationInternal buildScan;

    @Inject
    public DefaultDevelocityConfiguration(ProviderApi providerApi, Headers userSpecifiedHeaders, Supplier<BuildScanConfigurationInternal> buildScanFactory) {
        this.providerApi = providerApi;
        this.userSpecifiedHeaders = userSpecifiedHeaders;
        this.buildScanFactory = buildScanFactory;
        this.server = providerApi.property(String.class);
        this.projectId = providerApi.property(String.class);
        this.allowUntrustedServer = providerApi.property(Boolean.class);
        this.accessKey = providerApi.property(String.class);
    }

    @Override
    public Property<String> getServer() {
        return server;
    }

    @Override
    public Property<String> getProjectId() {
        return projectId;
    }

    @Override
    public Property<Boolean> getAllowUntrustedServer() {
        return allowUntrustedServer;
    }

    @Override
    public Property<String> getAccessKey() {
        return accessKey;
    }

    @Override
    public synchronized BuildScanConfigurationInternal getBuildScan() {
        if (buildScan == null) {
            buildScan = buildScanFactory.get();
        }
        return buildScan;
    }

    @Override
    public void buildScan(Action<? super BuildScanConfiguration> action) {
        // Runs the action at once on the shared instance, creating it if needed, so the block and
        // later getBuildScan calls see the same object.
        action.execute(getBuildScan());
    }

    @Override
    public ConnectionSettings asConnectionSettings() {
        // A new property with no value is passed as the build scan server, so the settings fall
        // back to the server for every purpose. If the server is unset when a connection is made,
        // they throw IllegalStateException.
        return new LazyConnectionSettings(providerApi, server, allowUntrustedServer, accessKey, projectId, providerApi.property(String.class), userSpecifiedHeaders);
    }
}
