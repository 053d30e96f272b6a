/*
 * Publishes build data saved by an earlier build, on demand, and reports every problem as a
 * DevelocityException. The steps run in a fixed order: check that the build is not offline, load
 * the stored data, build the connection spec, check the terms of use, then publish with all
 * logging enabled. The stored data is closed only after a successful publish.
 */
package com.torronix.scan.plugin.internal.publish;

import com.torronix.develocity.DevelocityException;
import com.torronix.scan.agent.http.ConnectionSpec;
import com.torronix.scan.plugin.internal.PreviousBuildPublishing;
import com.torronix.scan.plugin.internal.buildevents.previous.PreviousBuildData;
import com.torronix.scan.plugin.internal.buildevents.previous.PreviousBuildStore;
import com.torronix.scan.plugin.internal.connection.settings.ConnectionSettings;
import com.torronix.scan.plugin.internal.config.terms.TermsOfUseValidator;
import com.torronix.scan.plugin.internal.logging.LoggingController;

import java.util.function.Supplier;

public final class PreviousBuildPublisher implements PreviousBuildPublishing {
    private final PreviousBuildStore store;
    private final ConnectionSettings connectionSettings;
    private final PublishController publishController;
    private final LoggingController logger;
    private final TermsOfUseValidator termsOfUseValidator;
    private final Supplier<String> failedPublicationMessage;
    private final boolean offline;

    public PreviousBuildPublisher(PreviousBuildStore store, ConnectionSettings connectionSettings,
                                  PublishController publishController, LoggingController logger,
                                  TermsOfUseValidator termsOfUseValidator, boolean offline,
                                  Supplier<String> failedPublicationMessage) {
        this.store = store;
        this.connectionSettings = connectionSettings;
        this.publishController = publishController;
        this.logger = logger;
        this.termsOfUseValidator = termsOfUseValidator;
        this.offline = offline;
        this.failedPublicationMessage = failedPublicationMessage;
    }

    @Override
    public void publish() {
        // Offline is checked before the store is touched.
        if (offline) {
            throw new DevelocityException("Could not publish previous build when running offline.");
        }
        publishPreviousBuild();
    }

    void publishPreviousBuild() {
        PreviousBuildData data;
        try {
            data = store.load();
        } catch (DevelocityException e) {
            throw e;
        } catch (Exception e) {
            throw new DevelocityException("Publishing failed due to internal error.", e);
        }
        // A null from the store means there is nothing saved to publish.
        if (data == null) {
            throw new DevelocityException("There is no previous build data available to publish.");
        }

        ConnectionSpec connectionSpec = connectionSettings.connectionSpec(ConnectionSettings.Purpose.BUILD_SCAN_PUBLISHING);

        boolean success;
        // The terms check sits outside the try, so exceptions from it propagate without being
        // wrapped.
        boolean termsOfUseAccepted = TermsOfUseChecker.check(logger, connectionSettings, connectionSpec, termsOfUseValidator);
        try {
            // If the terms are not accepted, publish is never called and success is false, which
            // leads to the failed-publication message below. The two false arguments mean no
            // explicit server address is required for key provisioning and the target is not a
            // dual server.
            success = termsOfUseAccepted && publishController.publish(connectionSpec, data.toolVersion, data.buildInvocationId, data.events, LoggingMode.ALL, false, false);
            if (success) {
                data.close();
            }
        } catch (DevelocityException e) {
            throw e;
        } catch (Exception e) {
            throw new DevelocityException("Publishing failed due to internal error.", e);
        }
        if (!success) {
            // The message is obtained from its supplier only when a failure is actually thrown.
            throw new DevelocityException(failedPublicationMessage.get());
        }
    }
}
