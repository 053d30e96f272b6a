package com.torronix.enterprise.gradleplugin.testacceleration.internal;

import com.torronix.enterprise.testacceleration.client.AccelerationClient;
import com.torronix.enterprise.testacceleration.client.ClientBuilder;
import com.torronix.enterprise.testacceleration.client.connector.ClientInfo;
import com.torronix.enterprise.testacceleration.client.selection.PredictiveSelectionServerOptions;
import com.torronix.enterprise.version.buildagent.BuildAgentVersion;
import com.torronix.scan.plugin.internal.GradleAccessKeyRegistryLoader;

import java.net.URI;

import org.gradle.api.InvalidUserDataException;
import org.gradle.api.provider.Property;
import org.gradle.api.services.BuildService;
import org.gradle.api.services.BuildServiceParameters;

/**
 * Holds the test acceleration client of a build, created when a task first needs it and closed at
 * the end of the build.
 */
public abstract class TestAccelerationService implements BuildService<TestAccelerationService.Parameters>, AutoCloseable {

    /**
     * The plugin, as the servers of test acceleration see it.
     */
    public static final ClientInfo CLIENT_INFO = ClientInfo.of("Torronix Gradle plugin", BuildAgentVersion.current().asString());

    private AccelerationClient client;

    /**
     * The client, made on first use with the access keys of the loader.
     */
    public synchronized AccelerationClient getClient(GradleAccessKeyRegistryLoader accessKeys) {
        if (client == null) {
            Parameters parameters = getParameters();
            String server = parameters.getSelectionServer().getOrNull();
            PredictiveSelectionServerOptions selectionServer = PredictiveSelectionServerOptions.of(server == null ? null : URI.create(server), false,
                parameters.getAccessKey().getOrNull(), parameters.getAllowUntrustedServer().getOrElse(false), accessKeys.load(),
                parameters.getProjectId().getOrNull());
            client = ClientBuilder.local(CLIENT_INFO, selectionServer)
                .setMaxWorkerCount(getParameters().getMaxWorkerCount().get())
                .setInvalidUserDataExceptionFactory(InvalidUserDataException::new)
                .build();
        }
        return client;
    }

    @Override
    public synchronized void close() {
        if (client != null) {
            client.close();
        }
    }

    /**
     * The build's settings that the client is made with.
     */
    public interface Parameters extends BuildServiceParameters {

        /**
         * The build's maximum number of workers; local executors are no more.
         */
        Property<Integer> getMaxWorkerCount();

        /**
         * The Develocity server, which selects tests for predictive test selection.
         */
        Property<String> getSelectionServer();

        Property<String> getAccessKey();

        Property<String> getProjectId();

        Property<Boolean> getAllowUntrustedServer();
    }
}
