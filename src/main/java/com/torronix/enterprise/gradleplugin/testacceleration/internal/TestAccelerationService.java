package com.torronix.enterprise.gradleplugin.testacceleration.internal;

import com.torronix.enterprise.testacceleration.client.AccelerationClient;
import com.torronix.enterprise.testacceleration.client.ClientBuilder;

import org.gradle.api.InvalidUserDataException;
import org.gradle.api.provider.Property;
import org.gradle.api.services.BuildService;
import org.gradle.api.services.BuildServiceParameters;

/**
 * Holds the test acceleration client of a build, created when a task first needs it and closed at
 * the end of the build.
 */
public abstract class TestAccelerationService implements BuildService<TestAccelerationService.Parameters>, AutoCloseable {

    private AccelerationClient client;

    synchronized AccelerationClient getClient() {
        if (client == null) {
            client = ClientBuilder.local()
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
    }
}
