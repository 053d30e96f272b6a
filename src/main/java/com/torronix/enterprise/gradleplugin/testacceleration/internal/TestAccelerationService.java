package com.torronix.enterprise.gradleplugin.testacceleration.internal;

import com.torronix.enterprise.agent.accesskey.AccessKeyRegistry;
import com.torronix.enterprise.testacceleration.client.AccelerationClient;
import com.torronix.enterprise.testacceleration.client.ClientBuilder;
import com.torronix.enterprise.testacceleration.client.connector.ClientInfo;
import com.torronix.enterprise.testacceleration.client.connector.DistributionServerOptions;
import com.torronix.enterprise.testacceleration.client.connector.UserOptions;
import com.torronix.enterprise.testacceleration.client.executor.remote.FileHasher;
import com.torronix.enterprise.version.buildagent.BuildAgentVersion;
import com.torronix.scan.agent.connection.http.ServerAddress;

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

    private AccelerationClient client;

    synchronized AccelerationClient getClient() {
        if (client == null) {
            String server = getParameters().getServer().getOrNull();
            client = (server == null ? ClientBuilder.local() : ClientBuilder.remote(
                    ClientInfo.of("Develocity Gradle plugin", BuildAgentVersion.current().asString()),
                    DistributionServerOptions.create(URI.create(server), getParameters().getAllowUntrustedServer().getOrElse(false),
                        new AccessKeyRegistry(System::getenv).lookup(ServerAddress.of(server).address(), getParameters().getAccessKey().getOrNull()).orElse(null), null),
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
         * The build's server, whose test distribution broker runs tests remotely.
         */
        Property<String> getServer();

        Property<Boolean> getAllowUntrustedServer();

        Property<String> getAccessKey();
    }
}
