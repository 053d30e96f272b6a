package com.torronix.enterprise.gradleplugin.testacceleration.internal;

import com.torronix.enterprise.agent.accesskey.AccessKeyRegistry;
import com.torronix.enterprise.testacceleration.client.AccelerationClient;
import com.torronix.enterprise.testacceleration.client.ClientBuilder;
import com.torronix.enterprise.testacceleration.client.connector.ClientInfo;
import com.torronix.enterprise.testacceleration.client.connector.DistributionServerOptions;
import com.torronix.enterprise.testacceleration.client.connector.UserOptions;
import com.torronix.enterprise.testacceleration.client.executor.remote.FileHasher;
import com.torronix.enterprise.testacceleration.client.selection.PredictiveSelectionServerOptions;
import com.torronix.enterprise.version.buildagent.BuildAgentVersion;
import com.torronix.scan.agent.connection.http.ServerAddress;
import com.torronix.scan.plugin.internal.GradleAccessKeyRegistryLoader;

import java.io.IOException;
import java.net.URI;
import java.util.Collections;

import org.gradle.api.InvalidUserDataException;
import org.gradle.api.provider.Property;
import org.gradle.api.services.BuildService;
import org.gradle.api.services.BuildServiceParameters;

/**
 * Holds the test acceleration client of a build, created when a task first needs it and closed at
 * the end of the build. With a server, the client also runs tests on the agents of its test
 * distribution broker.
 */
public abstract class TestAccelerationService implements BuildService<TestAccelerationService.Parameters>, AutoCloseable {

    /**
     * The plugin, as the servers of test acceleration see it.
     */
    public static final ClientInfo CLIENT_INFO = ClientInfo.of("Torronix Gradle plugin", BuildAgentVersion.current().asString());

    /**
     * Guarded by the instance lock. It is null until the first getClient call and stays set after
     * close.
     */
    private AccelerationClient client;

    /**
     * The client, made on first use with the access keys of the loader.
     */
    public synchronized AccelerationClient getClient(GradleAccessKeyRegistryLoader accessKeys) {
        // Only the first caller's loader is used. Later callers get the same client whatever
        // loader they pass.
        if (client == null) {
            Parameters parameters = getParameters();
            // Without a server the client is local. Access keys are still loaded.
            String server = parameters.getServer().getOrNull();
            // An unset flag means untrusted servers are not allowed.
            boolean allowUntrusted = parameters.getAllowUntrustedServer().getOrElse(false);
            AccessKeyRegistry keys = accessKeys.load();
            // URI.create throws IllegalArgumentException for a malformed server string. The
            // distribution key is looked up by the server's address and the configured key; if the
            // lookup finds nothing, it is passed as null.
            client = (server == null ? ClientBuilder.local() : ClientBuilder.remote(CLIENT_INFO,
                    DistributionServerOptions.create(URI.create(server), allowUntrusted,
                        keys.lookup(ServerAddress.of(server).address(), parameters.getAccessKey().getOrNull()).orElse(null), null),
                    PredictiveSelectionServerOptions.of(URI.create(server), false, parameters.getAccessKey().getOrNull(), allowUntrusted, keys,
                        parameters.getProjectId().getOrNull()),
                    UserOptions.create(Collections.emptyList()),
                    FileHasher::new))
                .setMaxWorkerCount(getParameters().getMaxWorkerCount().get())
                .setInvalidUserDataExceptionFactory(InvalidUserDataException::new)
                .build();
        }
        return client;
    }

    @Override
    public synchronized void close() throws IOException {
        // A service whose client was never made has nothing to close.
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
         * The build's server: it selects tests for predictive test selection, and its test
         * distribution broker runs tests remotely.
         */
        Property<String> getServer();

        Property<String> getAccessKey();

        Property<String> getProjectId();

        Property<Boolean> getAllowUntrustedServer();
    }
}
