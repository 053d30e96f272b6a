/*
 * At build end publish stores the payload under a fresh invocation id in the previous-build store,
 * then decides separately for the primary and the dual server whether to upload, checking terms of
 * use before each upload. Uploads go through one PublishController, whose callbacks send failures
 * to both error callback lists and successes to the published callbacks of the server targeted. In
 * a later build publishPrevious reads that same store and uploads it through the same controller.
 */
package com.torronix.develocity.agent.gradle;

import com.torronix.develocity.agent.common.deprecation.DeprecationCollector;
import com.torronix.develocity.agent.gradle.internal.DevelocityConfigurationInternal;
import com.torronix.develocity.agent.gradle.internal.scan.BuildScanConfigurationInternal;
import com.torronix.develocity.agent.gradle.internal.scan.BuildScanLazyConfiguration;
import com.torronix.develocity.agent.gradle.internal.scan.DualPublishLazyConfiguration;
import com.torronix.enterprise.agent.accesskey.AccessKeyRegistry;
import com.torronix.enterprise.version.buildagent.BuildAgentToolVersion;
import com.torronix.scan.agent.http.ConnectionSpec;
import com.torronix.scan.plugin.internal.buildevents.BuildEventsPayload;
import com.torronix.scan.plugin.internal.buildevents.previous.PreviousBuildStore;
import com.torronix.scan.plugin.internal.buildscan.publishing.PublishingSetting;
import com.torronix.scan.plugin.internal.config.terms.TermsOfUseValidator;
import com.torronix.scan.plugin.internal.connection.settings.ConnectionSettings;
import com.torronix.scan.plugin.internal.logging.LoggingController;
import com.torronix.scan.plugin.internal.publish.BuildScanPublisher;
import com.torronix.scan.plugin.internal.publish.LoggingMode;
import com.torronix.scan.plugin.internal.publish.PreviousBuildPublisher;
import com.torronix.scan.plugin.internal.publish.PublishController;
import com.torronix.scan.plugin.internal.publish.PublishedBuildScan;
import com.torronix.scan.plugin.internal.publish.TermsOfUseChecker;
import com.torronix.scan.plugin.internal.service.settings.ScanServiceSettings;
import com.torronix.scan.plugin.internal.stacktrace.StacktraceSanitizer;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.UUID;

/**
 * Publishes the build scan when the build ends, as the publishing settings decide, to the
 * {@code develocity} server and the second (dual-publish) server; keeps the build's data so that
 * the {@code buildScanPublishPrevious} task can publish it in a later build.
 */
final class BuildScanPublishing {

    /**
     * DevelocityPlugin registers the task under this name and looks for it among the requested
     * task names.
     */
    static final String PUBLISH_PREVIOUS_TASK = "buildScanPublishPrevious";

    private final ScanServiceSettings scanSettings;
    private final DevelocityConfigurationInternal develocity;
    private final BuildScanLazyConfiguration lazyConfiguration;
    private final LoggingController logger;
    private final AccessKeyRegistry accessKeyRegistry;
    private final BuildAgentToolVersion toolVersion;
    private final PreviousBuildStore previousBuildStore;
    private final PublishController publisher;

    BuildScanPublishing(ScanServiceSettings scanSettings, DevelocityConfigurationInternal develocity, BuildScanLazyConfiguration lazyConfiguration,
                        LoggingController logger, BuildAgentToolVersion toolVersion, File dataDir, AccessKeyRegistry accessKeyRegistry, DeprecationCollector deprecationCollector) {
        this.scanSettings = scanSettings;
        this.develocity = develocity;
        this.lazyConfiguration = lazyConfiguration;
        this.logger = logger;
        this.toolVersion = toolVersion;
        this.accessKeyRegistry = accessKeyRegistry;
        // Kept data lives in the "previous" subdirectory of dataDir, next to upload-failure.log.
        this.previousBuildStore = new PreviousBuildStore(new File(dataDir, "previous"));
        // The background-upload switch is read through a supplier, so the value counts as it
        // stands when the publisher asks, not as it stood at construction.
        this.publisher = BuildScanPublisher.create(dataDir, new File(dataDir, "upload-failure.log"), accessKeyRegistry, logger, toolVersion, new StacktraceSanitizer(),
            () -> scanSettings.getBackgroundBuildScanUploadSetting().enabled,
            result -> {
                // A failed upload is reported twice: the message alone to the error callbacks, and
                // message, attributes and failures to the internal error callbacks.
                scanSettings.getBuildScanErrorCallbacks().invoke(result.message, ignored -> {
                });
                scanSettings.getBuildScanInternalErrorCallbacks().invoke(new BuildScanConfigurationInternal.BuildScanError(result.message, result.attributes, result.failures), ignored -> {
                });
            },
            this::buildScanPublished, deprecationCollector);
    }

    /**
     * Keeps the build's data, then publishes to each server whose conditions hold.
     */
    void publish(BuildEventsPayload payload, List<Throwable> failures) {
        // The same id is used for the kept data and for both uploads, so they all name one build
        // invocation.
        String buildInvocationId = UUID.randomUUID().toString();
        // A failure to keep the data is only logged; publishing still goes ahead.
        try {
            previousBuildStore.store(toolVersion, buildInvocationId, payload);
        } catch (IOException e) {
            logger.warn("The build's data could not be kept for publishing later", e);
        }

        ConnectionSettings primary = scanSettings.getPrimaryConnectionSettings();
        // With no server set, a null connection is passed, so decide treats the build as
        // unauthenticated; the setting can still say yes, which leads to the message below.
        boolean primaryPublishes = decide(scanSettings.getPrimaryPublishingSetting(), develocity.getServer().isPresent() ? primary : null, failures);
        if (primaryPublishes) {
            if (!develocity.getServer().isPresent()) {
                // The blank line sets the message apart from the preceding output.
                logger.info("");
                logger.info("The build scan was not published: no server is configured (develocity.server).");
            } else {
                publishTo(primary, buildInvocationId, payload, LoggingMode.of(scanSettings.isPrimaryQuiet(), scanSettings.isPrimaryQuietOnError()), false);
            }
        }

        DualPublishLazyConfiguration dual = lazyConfiguration.getDualPublish();
        // The dual server is only considered when a server address has been set for it.
        if (dual.getServer().isPresent()) {
            // && binds tighter than ||: the dual server publishes when its own conditions hold, or
            // when it inherits the primary's conditions and the primary decided yes. For example,
            // own conditions no, inherit true, primary yes gives true.
            boolean dualPublishes = decide(scanSettings.getDualPublishingSetting(), dual.asConnectionSettings(), failures)
                || scanSettings.isInheritPrimaryPublishingConditions() && primaryPublishes;
            if (dualPublishes) {
                // Unlike the primary, the dual server is quiet by default on success and on error
                // when neither option is set.
                publishTo(dual.asConnectionSettings(), buildInvocationId, payload, LoggingMode.of(dual.getQuiet().getOrElse(true), dual.getQuietOnError().getOrElse(true)), true);
            }
        }
    }

    /**
     * Publishes the data that an earlier build kept; fails the task when that is not possible.
     */
    void publishPrevious(boolean offline) {
        // Uses the primary connection only; the offline flag and the failure message go to a new
        // PreviousBuildPublisher on each call.
        new PreviousBuildPublisher(previousBuildStore, scanSettings.getPrimaryConnectionSettings(), publisher, logger, termsOfUseValidator(), offline,
            () -> "Publishing the previous build's build scan failed.").publish();
    }

    /**
     * {@code --no-scan} suppresses publishing whatever the conditions say.
     */
    private boolean decide(PublishingSetting setting, ConnectionSettings connection, List<Throwable> failures) {
        // Suppression is checked before anything else, so no condition or authentication can
        // override it.
        if (setting.isSuppressed()) {
            return false;
        }
        // Authenticated means the access key registry holds an entry for this server's address and
        // credentials; a null connection counts as not authenticated.
        boolean authenticated = connection != null && isAuthenticated(connection.connectionSpec(ConnectionSettings.Purpose.BUILD_SCAN_PUBLISHING));
        // The setting judges from the build's failures and the authentication result, both
        // computed before this call.
        return setting.shouldPublish(new PublishingSetting.Context() {
            @Override
            public List<Throwable> getFailures() {
                return failures;
            }

            @Override
            public boolean isAuthenticated() {
                return authenticated;
            }
        });
    }

    private boolean isAuthenticated(ConnectionSpec spec) {
        return accessKeyRegistry.lookup(spec.server.address(), spec.credentials).isPresent();
    }

    private void publishTo(ConnectionSettings connection, String buildInvocationId, BuildEventsPayload payload, LoggingMode loggingMode, boolean targetsDualServer) {
        ConnectionSpec spec = connection.connectionSpec(ConnectionSettings.Purpose.BUILD_SCAN_PUBLISHING);
        // If the terms-of-use check fails, nothing is uploaded to this server.
        if (TermsOfUseChecker.check(logger, connection, spec, termsOfUseValidator())) {
            // targetsDualServer is carried into the published scan, where buildScanPublished uses
            // it to pick the callbacks.
            publisher.publish(spec, toolVersion, buildInvocationId, payload, loggingMode, false, targetsDualServer);
        }
    }

    /**
     * Terms of use are required when the build names them; they must then be agreed to.
     */
    private TermsOfUseValidator termsOfUseValidator() {
        // The terms URL is read each time the validator runs, not when the validator is made.
        return spec -> {
            String url = lazyConfiguration.getTermsOfUseUrl().getOrNull();
            // No URL means nothing needs agreeing to; otherwise that exact URL must have been
            // accepted.
            return url == null || scanSettings.getTermsOfUse().isAccepted(url);
        };
    }

    /**
     * Scans on the dual server go to the published-event callbacks, those on the primary to the
     * published callbacks.
     */
    private void buildScanPublished(PublishedBuildScan scan) {
        (scan.targetsDualServer ? scanSettings.getBuildScanPublishedEventCallbacks() : scanSettings.getBuildScanPublishedCallbacks()).invoke(scan, ignored -> {
        });
    }
}
