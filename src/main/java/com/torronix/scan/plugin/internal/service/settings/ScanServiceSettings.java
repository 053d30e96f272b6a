package com.torronix.scan.plugin.internal.service.settings;

import com.torronix.develocity.agent.common.deprecation.DeprecationSource;
import com.torronix.develocity.agent.gradle.internal.scan.BuildScanConfigurationInternal;
import com.torronix.develocity.agent.gradle.scan.BuildResult;
import com.torronix.develocity.agent.gradle.scan.BuildScanPublishingConfiguration;
import com.torronix.develocity.agent.gradle.scan.PublishedBuildScan;
import com.torronix.scan.agent.connection.headers.UserSpecifiedHeadersResolver;
import com.torronix.scan.eventmodel.gradle.UserLink_1_0;
import com.torronix.scan.eventmodel.gradle.UserNamedValue_1_0;
import com.torronix.scan.eventmodel.gradle.UserTag_1_0;
import com.torronix.scan.plugin.internal.capture.warnings.CustomData;
import com.torronix.scan.plugin.internal.capture.warnings.CustomDataSource;
import com.torronix.scan.plugin.internal.capture.warnings.CustomLink;
import com.torronix.scan.plugin.internal.capture.warnings.CustomTag;
import com.torronix.scan.plugin.internal.capture.warnings.CustomValue;
import com.torronix.scan.plugin.internal.warnings.ExclusionRecorder;
import com.torronix.scan.plugin.internal.warnings.ExclusionSink;
import com.torronix.scan.plugin.internal.warnings.FeedbackWarningsReporter;
import com.torronix.scan.plugin.internal.dep.org.apache.commons.lang3.mutable.MutableBoolean;
import com.torronix.scan.plugin.internal.feedback.ConfirmationHandler;
import com.torronix.scan.plugin.internal.feedback.FeedbackReporter;
import com.torronix.scan.plugin.internal.logging.LoggingController;
import com.torronix.scan.plugin.internal.resourceusage.capture.ResourceUsageSetting;
import com.torronix.scan.plugin.internal.service.EnvUserConfig;
import com.torronix.scan.plugin.internal.service.LifecycleManager;
import com.torronix.scan.plugin.internal.worker.Worker;

import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Function;

/**
 * Inner classes that consult the deferral switch or the persistent store are non-static, so they
 * share this instance's state; PublishingContextAdapter only adapts a context and is static.
 */
public final class ScanServiceSettings {

    /**
     * Its isActive result is one of the two inputs to shouldUseDeferredSettings, so the routing of
     * every setting below can change as the lifecycle changes.
     */
    private final LifecycleManager lifecycleManager;
    /**
     * Written to while deferring and read as the fallback otherwise. Several inner classes declare
     * their own field with this same name, which hides this one inside them.
     */
    private final PersistentSettings persistent;

    /**
     * Each callback set wraps its persistent store in a DeferredCallbacks, so where a registration
     * lands depends on the deferral switch at the moment it is added, not at construction.
     */
    private final com.torronix.scan.plugin.internal.buildscan.callbacks.Callbacks<BuildResult, Void> buildFinishedCallbacks;
    private final com.torronix.scan.plugin.internal.buildscan.callbacks.Callbacks<PublishedBuildScan, Void> buildScanPublishedCallbacks;
    private final com.torronix.scan.plugin.internal.buildscan.callbacks.Callbacks<PublishedBuildScan, Void> buildScanPublishedEventCallbacks;
    private final com.torronix.scan.plugin.internal.buildscan.callbacks.Callbacks<String, Void> buildScanErrorCallbacks;
    private final com.torronix.scan.plugin.internal.buildscan.callbacks.Callbacks<BuildScanConfigurationInternal.BuildScanError, Void> buildScanInternalErrorCallbacks;
    /**
     * Boolean results of these callbacks are combined with OR in
     * PublishingSettingResolver.shouldPublish; the primary and dual sets stay separate so each
     * server is decided on its own conditions.
     */
    private final com.torronix.scan.plugin.internal.buildscan.callbacks.Callbacks<BuildScanPublishingConfiguration.PublishingContext, Boolean> publishingConditionCallbacks;
    private final com.torronix.scan.plugin.internal.buildscan.callbacks.Callbacks<BuildScanPublishingConfiguration.PublishingContext, Boolean> dualPublishingConditionCallbacks;
    /**
     * These three start unset. While they are unset, or while deferring, their getters ignore them
     * and fall back to false or to persistent configuration.
     */
    private final com.torronix.enterprise.java.values.Value<Boolean> primaryQuiet = com.torronix.enterprise.java.values.Values.unset();
    private final com.torronix.enterprise.java.values.Value<Boolean> primaryQuietOnError = com.torronix.enterprise.java.values.Values.unset();
    private final com.torronix.enterprise.java.values.Value<Boolean> inheritPrimaryConditions = com.torronix.enterprise.java.values.Values.unset();

    private final TermsOfUseController termsOfUse;
    private final com.torronix.scan.plugin.internal.buildscan.obfuscation.Obfuscation obfuscation;

    /**
     * Forwards custom tags, values and links to the worker-backed sink and, while deferring, also
     * appends them to the persistent lists so forwardEvents can replay them.
     */
    private final ScanEventForwarder eventSink;
    /**
     * Also passed into the event sink chain built in the constructor, so it must exist before
     * eventSink is created.
     */
    private final ExclusionRecorder feedbackLogger;
    /**
     * Wraps the executor given to the constructor; it records tasks in the persistent store while
     * deferring and also reports whether background execution is active.
     */
    private final BackgroundExecDelegate backgroundExecController;
    private final com.torronix.scan.plugin.internal.buildscan.publishing.PublishingSetting primaryPublishingSetting;
    private final com.torronix.scan.plugin.internal.buildscan.publishing.PublishingSetting dualPublishingSetting;
    private final UserSpecifiedHeadersResolver userSpecifiedHeadersResolver;

    // Values taken from the environment; once set they take precedence over the build scan configuration.
    private BackgroundUploadSetting backgroundUploadSetting = BackgroundUploadSetting.UNSPECIFIED;
    /**
     * UNSPECIFIED means no environment value arrived through applyEnvUserConfig; the matching
     * getter then derives the setting from persistent capture configuration instead.
     */
    private FileFingerprintsSetting captureFileFingerprintsSetting = FileFingerprintsSetting.UNSPECIFIED;
    private LoggingSetting captureBuildLoggingSetting = LoggingSetting.UNSPECIFIED;
    private LoggingSetting captureTestLoggingSetting = LoggingSetting.UNSPECIFIED;
    private ArtifactTransformSetting captureArtifactTransformsSetting = ArtifactTransformSetting.UNSPECIFIED;
    private ResourceUsageSetting captureResourceUsageSetting = ResourceUsageSetting.UNSPECIFIED;

    /**
     * Assignment order matters: the publishing condition callbacks are built before the resolvers
     * that take them, and feedbackLogger before the event sink that receives it. The executor
     * parameter shadows the field of the same name, so the wrapper is built from the parameter.
     */
    public ScanServiceSettings(PersistentSettings persistent,
                               LifecycleManager lifecycleManager,
                               FeedbackReporter feedbackReporter,
                               LoggingController loggingController,
                               ConfirmationHandler confirmationHandler, com.torronix.scan.plugin.internal.event.EventSink sink,
                               Worker worker,
                               com.torronix.scan.plugin.internal.buildscan.background.BackgroundExecutor backgroundExecController,
                               UserSpecifiedHeadersResolver userSpecifiedHeadersResolver) {
        this.lifecycleManager = lifecycleManager;
        this.persistent = persistent;
        this.userSpecifiedHeadersResolver = userSpecifiedHeadersResolver;
        this.obfuscation = new com.torronix.scan.plugin.internal.buildscan.obfuscation.Obfuscation(
            new com.torronix.scan.plugin.internal.buildscan.obfuscation.Obfuscation.Obfuscators(
                new DeferredSetting<>(persistent.obfuscation.username),
                new DeferredSetting<>(persistent.obfuscation.hostname),
                new DeferredSetting<>(persistent.obfuscation.ipAddresses),
                new DeferredSetting<>(persistent.obfuscation.externalProcessName)
            ),
            feedbackReporter,
            true
        );
        this.buildFinishedCallbacks = new com.torronix.scan.plugin.internal.buildscan.callbacks.Callbacks<>(
            new DeferredCallbacks<>(persistent.buildFinishedCallbacks),
            "buildFinished",
            feedbackReporter,
            true
        );
        this.buildScanPublishedCallbacks = new com.torronix.scan.plugin.internal.buildscan.callbacks.Callbacks<>(
            new DeferredCallbacks<>(persistent.buildScanPublishedCallbacks),
            "buildScanPublished",
            feedbackReporter,
            true
        );
        this.buildScanPublishedEventCallbacks = new com.torronix.scan.plugin.internal.buildscan.callbacks.Callbacks<>(
            new DeferredCallbacks<>(persistent.buildScanPublishedEventCallbacks),
            "buildScanPublished",
            feedbackReporter,
            true
        );
        this.buildScanErrorCallbacks = new com.torronix.scan.plugin.internal.buildscan.callbacks.Callbacks<>(
            new DeferredCallbacks<>(persistent.buildScanErrorCallbacks),
            "buildScanError",
            feedbackReporter,
            true
        );
        this.buildScanInternalErrorCallbacks = new com.torronix.scan.plugin.internal.buildscan.callbacks.Callbacks<>(
            new DeferredCallbacks<>(persistent.buildScanInternalErrorCallbacks),
            "buildScanInternalError",
            feedbackReporter,
            true
        );
        this.publishingConditionCallbacks = new com.torronix.scan.plugin.internal.buildscan.callbacks.Callbacks<>(
            new DeferredCallbacks<>(persistent.publishingConditionCallbacks),
            "publishingCondition",
            feedbackReporter,
            true
        );
        this.dualPublishingConditionCallbacks = new com.torronix.scan.plugin.internal.buildscan.callbacks.Callbacks<>(
            new DeferredCallbacks<>(persistent.dualPublishingConditionCallbacks),
            "dualPublishingConditions",
            feedbackReporter,
            true
        );

        // The store reads and writes the terms-of-use URL and agreement either in memory or in
        // persistent configuration, depending on the deferral switch.
        this.termsOfUse = new TermsOfUseController(new TermsOfUseStore(), loggingController, confirmationHandler);
        this.feedbackLogger = new FeedbackWarningsReporter(feedbackReporter, ExclusionRecorder.HeaderPrefix.WARNING, ExclusionRecorder.ReportingStrategy.JOIN_WITH_PREFIX);
        this.backgroundExecController = new BackgroundExecDelegate(backgroundExecController);
        // The three lambdas map each custom tag, value and link to its event model record; the
        // worker wrapper is the outermost layer around the event-sink adapter.
        this.eventSink = new ScanEventForwarder(com.torronix.scan.plugin.internal.capture.warnings.ExclusionSinks.viaWorker(worker, com.torronix.scan.plugin.internal.capture.warnings.ExclusionSinks.forEventSink(sink, feedbackLogger,
            tag -> new UserTag_1_0(tag.value),
            value -> new UserNamedValue_1_0(value.name, value.value),
            link -> new UserLink_1_0(link.name, link.url))));
        // The primary server publishes by default only when the Develocity plugin flag is set. A
        // method reference is used, so the flag is read when the decision is made rather than at
        // construction.
        this.primaryPublishingSetting = new PublishingSettingResolver(
            persistent.primaryPublishingSetting, publishingConditionCallbacks, this::isDevelocityPluginApplied);
        // The dual server has no default: with no build logic setting and no dual conditions, its
        // resolver returns false.
        this.dualPublishingSetting = new PublishingSettingResolver(
            persistent.dualPublishingSetting, dualPublishingConditionCallbacks, () -> false);
    }

    /**
     * Absent in configuration counts as false, so callers never see an unset state.
     */
    public boolean isDevelocityPluginApplied() {
        return isDevelocityPluginAppliedSetting();
    }

    private boolean isDevelocityPluginAppliedSetting() {
        return persistent.config.buildScan.getDevelocityPluginApplied()
            .getOrElse(false);
    }

    public ExclusionRecorder getFeedbackLogger() {
        return feedbackLogger;
    }

    public com.torronix.scan.plugin.internal.buildscan.background.BackgroundExecutor getBackgroundExecController() {
        return backgroundExecController;
    }

    public ExclusionSink getEventSink() {
        return eventSink;
    }

    public com.torronix.scan.plugin.internal.buildscan.callbacks.Callbacks<BuildResult, Void> getBuildFinishedCallbacks() {
        return buildFinishedCallbacks;
    }

    public com.torronix.scan.plugin.internal.buildscan.callbacks.Callbacks<PublishedBuildScan, Void> getBuildScanPublishedCallbacks() {
        return buildScanPublishedCallbacks;
    }

    public com.torronix.scan.plugin.internal.buildscan.callbacks.Callbacks<PublishedBuildScan, Void> getBuildScanPublishedEventCallbacks() {
        return buildScanPublishedEventCallbacks;
    }

    public com.torronix.scan.plugin.internal.buildscan.callbacks.Callbacks<String, Void> getBuildScanErrorCallbacks() {
        return buildScanErrorCallbacks;
    }

    public com.torronix.scan.plugin.internal.buildscan.callbacks.Callbacks<BuildScanConfigurationInternal.BuildScanError, Void> getBuildScanInternalErrorCallbacks() {
        return buildScanInternalErrorCallbacks;
    }

    public com.torronix.scan.plugin.internal.buildscan.callbacks.Callbacks<BuildScanPublishingConfiguration.PublishingContext, Boolean> getPublishingConditionCallbacks() {
        return publishingConditionCallbacks;
    }

    public com.torronix.scan.plugin.internal.buildscan.callbacks.Callbacks<BuildScanPublishingConfiguration.PublishingContext, Boolean> getDualPublishingConditionCallbacks() {
        return dualPublishingConditionCallbacks;
    }

    /**
     * Comes straight from persistent configuration; no in-memory override exists for the primary
     * connection.
     */
    public com.torronix.scan.plugin.internal.connection.settings.ConnectionSettings getPrimaryConnectionSettings() {
        return persistent.config.develocity.asConnectionSettings();
    }

    public boolean isPrimaryQuiet() {
        // The in-memory value is used only when not deferring and when it has been set. Otherwise
        // the primary server is not quiet; the dual-publish quiet settings are the second server's.
        return !shouldUseDeferredSettings() && !primaryQuiet.isUnset()
            ? primaryQuiet.get()
            : false;
    }

    /**
     * Same rule as isPrimaryQuiet: when unset or while deferring, the result is false, not a value
     * from persistent configuration.
     */
    public boolean isPrimaryQuietOnError() {
        return !shouldUseDeferredSettings() && !primaryQuietOnError.isUnset()
            ? primaryQuietOnError.get()
            : false;
    }

    /**
     * Unlike the quiet flags, this falls back to the dual-publish configuration, and to true when
     * that is absent as well. Example: deferring with nothing configured gives true; not deferring
     * with the field set to false gives false.
     */
    public boolean isInheritPrimaryPublishingConditions() {
        return !shouldUseDeferredSettings() && !inheritPrimaryConditions.isUnset()
            ? inheritPrimaryConditions.get()
            : persistent.config.buildScan.getDualPublish().getInheritPrimaryPublishingConditions()
            .getOrElse(true);
    }

    /**
     * Like the primary connection, taken only from persistent configuration, here from its
     * dual-publish section.
     */
    public com.torronix.scan.plugin.internal.connection.settings.ConnectionSettings getDualConnectionSettings() {
        return persistent.config.buildScan.getDualPublish().asConnectionSettings();
    }

    public com.torronix.scan.plugin.internal.buildscan.publishing.PublishingSetting getDualPublishingSetting() {
        return dualPublishingSetting;
    }

    public com.torronix.scan.plugin.internal.buildscan.termsofuse.TermsOfUse getTermsOfUse() {
        return termsOfUse;
    }

    public com.torronix.scan.plugin.internal.buildscan.obfuscation.Obfuscation getObfuscation() {
        return obfuscation;
    }

    /**
     * An environment value wins once applyConfig has set one. Otherwise configuration true maps to
     * ENABLED_BY_API, false to DISABLED_BY_API, and absent stays UNSPECIFIED, so callers must
     * handle the unspecified case.
     */
    public BackgroundUploadSetting getBackgroundBuildScanUploadSetting() {
        if (backgroundUploadSetting == BackgroundUploadSetting.UNSPECIFIED) {
            return persistent.config.buildScan.getUploadInBackground()
                .map(value -> value ? BackgroundUploadSetting.ENABLED_BY_API : BackgroundUploadSetting.DISABLED_BY_API)
                .getOrElse(BackgroundUploadSetting.UNSPECIFIED);
        }
        return backgroundUploadSetting;
    }

    /**
     * Unlike the other capture getters, the absent case has a computed default. Example: no
     * environment value, capture config absent, plugin flag true gives ENABLED_DEFAULT; with the
     * flag false or absent it gives DISABLED_DEFAULT.
     */
    private FileFingerprintsSetting getCaptureFileFingerprintsSetting() {
        if (captureFileFingerprintsSetting == FileFingerprintsSetting.UNSPECIFIED) {
            return persistent.config.buildScan.getCapture().getFileFingerprints()
                .map(value -> value ? FileFingerprintsSetting.ENABLED_BY_API : FileFingerprintsSetting.DISABLED_BY_API)
                .getOrElse(
                    isDevelocityPluginAppliedSetting()
                        ? FileFingerprintsSetting.ENABLED_DEFAULT
                        : FileFingerprintsSetting.DISABLED_DEFAULT
                );
        }
        return captureFileFingerprintsSetting;
    }

    /**
     * Environment value first, then configuration; absent in both yields UNSPECIFIED, whose
     * enabled flag decides the outcome.
     */
    private LoggingSetting getCaptureBuildLoggingSetting() {
        if (captureBuildLoggingSetting == LoggingSetting.UNSPECIFIED) {
            return persistent.config.buildScan.getCapture().getBuildLogging()
                .map(value -> value ? LoggingSetting.ENABLED_BY_API : LoggingSetting.DISABLED_BY_API)
                .getOrElse(LoggingSetting.UNSPECIFIED);
        }
        return captureBuildLoggingSetting;
    }

    /**
     * Same precedence as build logging, reading the test logging entry of the capture
     * configuration.
     */
    private LoggingSetting getCaptureTestLoggingSetting() {
        if (captureTestLoggingSetting == LoggingSetting.UNSPECIFIED) {
            return persistent.config.buildScan.getCapture().getTestLogging()
                .map(value -> value ? LoggingSetting.ENABLED_BY_API : LoggingSetting.DISABLED_BY_API)
                .getOrElse(LoggingSetting.UNSPECIFIED);
        }
        return captureTestLoggingSetting;
    }

    /**
     * Same precedence, reading the artifact transforms entry; absent everywhere gives UNSPECIFIED.
     */
    private ArtifactTransformSetting getCaptureArtifactTransformsSetting() {
        if (captureArtifactTransformsSetting == ArtifactTransformSetting.UNSPECIFIED) {
            return persistent.config.buildScan.getCapture().getArtifactTransforms()
                .map(value -> value ? ArtifactTransformSetting.ENABLED_BY_API : ArtifactTransformSetting.DISABLED_BY_API)
                .getOrElse(ArtifactTransformSetting.UNSPECIFIED);
        }
        return captureArtifactTransformsSetting;
    }

    /**
     * Same precedence, reading the resource usage entry; the enum comes from the resource usage
     * capture package, not this one.
     */
    private ResourceUsageSetting getCaptureResourceUsageSetting() {
        if (captureResourceUsageSetting == ResourceUsageSetting.UNSPECIFIED) {
            return persistent.config.buildScan.getCapture().getResourceUsage()
                .map(value -> value ? ResourceUsageSetting.ENABLED_BY_API : ResourceUsageSetting.DISABLED_BY_API)
                .getOrElse(ResourceUsageSetting.UNSPECIFIED);
        }
        return captureResourceUsageSetting;
    }

    /**
     * Returns a live view: each method calls the getter again, so a held instance sees environment
     * values applied later and configuration changes made after it was created.
     */
    public CaptureSettings getCaptureSettings() {
        return new CaptureSettings() {
            @Override
            public boolean isFileFingerprintsEnabled() {
                return getCaptureFileFingerprintsSetting().enabled;
            }

            @Override
            public boolean isBuildLoggingEnabled() {
                return getCaptureBuildLoggingSetting().enabled;
            }

            @Override
            public boolean isTestLoggingEnabled() {
                return getCaptureTestLoggingSetting().enabled;
            }

            @Override
            public boolean isArtifactTransformsEnabled() {
                return getCaptureArtifactTransformsSetting().enabled;
            }

            @Override
            public boolean isResourceUsageEnabled() {
                return getCaptureResourceUsageSetting().enabled;
            }
        };
    }

    public com.torronix.scan.plugin.internal.buildscan.publishing.PublishingSetting getPrimaryPublishingSetting() {
        return primaryPublishingSetting;
    }

    /**
     * Environment values are applied before the recorded events are replayed, so environment
     * custom data reaches the sink ahead of tags, values and links recorded earlier.
     */
    public void applyConfig(com.torronix.scan.plugin.internal.events.time.Timestamp timestamp, EnvUserConfig envUserConfig, com.torronix.develocity.agent.common.deprecation.DeprecationCollector deprecationCollector) {
        applyEnvUserConfig(timestamp, envUserConfig, deprecationCollector);
        forwardEvents(timestamp);
    }

    /**
     * Each present environment value replaces the matching in-memory field. Values that are absent
     * leave earlier ones in place, so repeated calls accumulate.
     */
    private void applyEnvUserConfig(com.torronix.scan.plugin.internal.events.time.Timestamp timestamp, EnvUserConfig envUserConfig, com.torronix.develocity.agent.common.deprecation.DeprecationCollector deprecationCollector) {
        // The older system property is still honoured but reports a deprecation that points to the
        // file fingerprints property.
        envUserConfig.captureTaskInputFiles.ifPresent(fingerprints -> {
            deprecationCollector.report(DeprecationSource.SYSTEM_PROPERTY, "scan.capture-task-input-files", "scan.capture-file-fingerprints");
            captureFileFingerprintsSetting = fingerprints;
        });
        // Runs after the deprecated property, so when both are present this value wins. Example:
        // task-input-files disabled and file-fingerprints enabled gives enabled, with a
        // deprecation still reported.
        envUserConfig.captureFileFingerprints.ifPresent(fingerprints -> captureFileFingerprintsSetting = fingerprints);
        envUserConfig.captureBuildLogging.ifPresent(buildLogging -> captureBuildLoggingSetting = buildLogging);
        envUserConfig.captureTestLogging.ifPresent(testLogging -> captureTestLoggingSetting = testLogging);
        envUserConfig.captureArtifactTransforms.ifPresent(artifactTransforms -> captureArtifactTransformsSetting = artifactTransforms);
        envUserConfig.uploadInBackground.ifPresent(backgroundUpload -> backgroundUploadSetting = backgroundUpload);
        envUserConfig.captureResourceUsage.ifPresent(resourceUsage -> captureResourceUsageSetting = resourceUsage);

        // Custom data from the environment goes straight to the delegate sink and is not recorded.
        envUserConfig.visitCustomData(new CustomDataSource.Visitor() {
            @Override
            public void visitTag(String tag) {
                eventSink.delegate.addTag(timestamp, CustomData.tag(tag));
            }

            @Override
            public void visitValue(String name, String value) {
                eventSink.delegate.addValue(timestamp, CustomData.value(name, value));
            }

            @Override
            public void visitLink(String name, String url) {
                eventSink.delegate.addLink(timestamp, CustomData.link(name, url));
            }
        });
    }

    /**
     * Replays go to the delegates directly. Going through the forwarders while deferring would
     * append each entry back onto the persistent list being iterated.
     */
    private void forwardEvents(com.torronix.scan.plugin.internal.events.time.Timestamp timestamp) {
        persistent.tags.forEach(tag -> eventSink.delegate.addTag(timestamp, tag));
        persistent.values.forEach(value -> eventSink.delegate.addValue(timestamp, value));
        persistent.links.forEach(link -> eventSink.delegate.addLink(timestamp, link));
        // Each recorded task is submitted again with its own error handler; the returned
        // acceptance flag is ignored here.
        persistent.backgroundTasks.forEach(entry -> backgroundExecController.delegate.submit(entry.task, entry.onError));
    }


    public UserSpecifiedHeadersResolver getUserSpecifiedHeadersResolver() {
        return userSpecifiedHeadersResolver;
    }

    /**
     * True only while the lifecycle is active and no background execution is running. Nearly every
     * read and write in this class branches on it, so its value at call time decides where data
     * goes.
     */
    private boolean shouldUseDeferredSettings() {
        return isLifecycleActive() && !isBackgroundExecutionActive();
    }

    private boolean isLifecycleActive() {
        return lifecycleManager.isActive();
    }

    private boolean isBackgroundExecutionActive() {
        return backgroundExecController.isActive();
    }

    /**
     * Splits a publishing setting between the persistent setting and a local pending one; reads
     * combine the two and writes go to one of them according to the deferral switch.
     */
    private class PublishingSettingResolver implements com.torronix.scan.plugin.internal.buildscan.publishing.PublishingSetting {

        private final com.torronix.scan.plugin.internal.buildscan.publishing.PublishingSetting persistent;
        private final com.torronix.scan.plugin.internal.buildscan.publishing.PublishingSetting pending = new com.torronix.scan.plugin.internal.buildscan.publishing.DefaultPublishingSetting();
        private final com.torronix.scan.plugin.internal.buildscan.callbacks.Callbacks<BuildScanPublishingConfiguration.PublishingContext, Boolean> conditions;
        private final BooleanSupplier publishByDefault;

        PublishingSettingResolver(
                com.torronix.scan.plugin.internal.buildscan.publishing.PublishingSetting persistent,
                com.torronix.scan.plugin.internal.buildscan.callbacks.Callbacks<BuildScanPublishingConfiguration.PublishingContext, Boolean> conditions,
                BooleanSupplier publishByDefault) {
            this.persistent = persistent;
            this.conditions = conditions;
            this.publishByDefault = publishByDefault;
        }

        @Override
        public boolean shouldPublish(com.torronix.scan.plugin.internal.buildscan.publishing.PublishingSetting.Context context) {
            // With no build logic setting and no conditions there is nothing to evaluate, so the
            // server's default decides: the plugin flag for the primary, false for the dual.
            if (isDefaultConditionMet()) {
                return publishByDefault.getAsBoolean();
            }
            // Publishes if the base decision or any of the conditions allows it
            MutableBoolean mb = new MutableBoolean(com.torronix.scan.plugin.internal.buildscan.publishing.PublishingSetting.super.shouldPublish(context));
            conditions.invoke(
                new PublishingContextAdapter(context),
                enabled -> {
                    if (enabled) {
                        mb.setTrue();
                    }
                });
            return mb.isTrue();
        }

        /**
         * Both the combined build logic setting and the union of persistent and pending conditions
         * must be empty for the default to apply.
         */
        private boolean isDefaultConditionMet() {
            return getBuildLogicSetting() == com.torronix.scan.plugin.internal.buildscan.publishing.PublishingSetting.BuildLogicSetting.UNSPECIFIED
                && conditions.isEmpty();
        }

        @Override
        public com.torronix.scan.plugin.internal.buildscan.publishing.PublishingSetting.BuildLogicSetting getBuildLogicSetting() {
            // The pending value wins only when not deferring and it has been specified; otherwise
            // the persistent value is returned, which may itself be UNSPECIFIED.
            return !shouldUseDeferredSettings() && pending.getBuildLogicSetting() != com.torronix.scan.plugin.internal.buildscan.publishing.PublishingSetting.BuildLogicSetting.UNSPECIFIED ? pending.getBuildLogicSetting() : persistent.getBuildLogicSetting();
        }

        @Override
        public void setBuildLogicSetting(com.torronix.scan.plugin.internal.buildscan.publishing.PublishingSetting.BuildLogicSetting buildLogicSetting) {
            // Writes land in exactly one store. A value set while not deferring stays pending and
            // is not copied into the persistent setting.
            if (shouldUseDeferredSettings()) {
                persistent.setBuildLogicSetting(buildLogicSetting);
            } else {
                this.pending.setBuildLogicSetting(buildLogicSetting);
            }
        }

        @Override
        public boolean isRequested() {
            // Requested if either store was requested, so a request survives whichever side it was
            // written to.
            return persistent.isRequested() || pending.isRequested();
        }

        @Override
        public void request() {
            // Same routing as setBuildLogicSetting: persistent while deferring, pending otherwise.
            if (shouldUseDeferredSettings()) {
                persistent.request();
            } else {
                this.pending.request();
            }
        }

        @Override
        public boolean isSuppressed() {
            // Suppressed if either store was suppressed; requested and suppressed are tracked
            // separately and both can be true.
            return persistent.isSuppressed() || pending.isSuppressed();
        }

        @Override
        public void suppress() {
            // Same routing rule as request.
            if (shouldUseDeferredSettings()) {
                persistent.suppress();
            } else {
                this.pending.suppress();
            }
        }
    }

    /**
     * Exposes an internal publishing context through the public PublishingContext type that
     * condition callbacks receive.
     */
    private static class PublishingContextAdapter implements BuildScanPublishingConfiguration.PublishingContext {

        private final com.torronix.scan.plugin.internal.buildscan.publishing.PublishingSetting.Context context;

        private PublishingContextAdapter(com.torronix.scan.plugin.internal.buildscan.publishing.PublishingSetting.Context context) {
            this.context = context;
        }

        @Override
        public BuildResult getBuildResult() {
            // Builds the BuildResult from a method reference, so failures are read from the
            // wrapped context only when the callback asks for them.
            return context::getFailures;
        }

        @Override
        public boolean isAuthenticated() {
            return context.isAuthenticated();
        }
    }

    /**
     * The delegate receives every item regardless of the switch; while deferring, each item is
     * also kept in the persistent list for a later replay.
     */
    private class ScanEventForwarder implements ExclusionSink {

        private final ExclusionSink delegate;

        ScanEventForwarder(ExclusionSink delegate) {
            this.delegate = delegate;
        }

        @Override
        public void addTag(com.torronix.scan.plugin.internal.events.time.Timestamp timestamp, CustomTag tag) {
            // Recording happens before forwarding, so the persistent list already holds the tag
            // even if the delegate throws.
            if (shouldUseDeferredSettings()) {
                persistent.tags.add(tag);
            }
            delegate.addTag(timestamp, tag);
        }

        @Override
        public void addValue(com.torronix.scan.plugin.internal.events.time.Timestamp timestamp, CustomValue value) {
            // Same record-then-forward order as addTag.
            if (shouldUseDeferredSettings()) {
                persistent.values.add(value);
            }
            delegate.addValue(timestamp, value);
        }

        @Override
        public void addLink(com.torronix.scan.plugin.internal.events.time.Timestamp timestamp, CustomLink link) {
            // Same record-then-forward order as addTag.
            if (shouldUseDeferredSettings()) {
                persistent.links.add(link);
            }
            delegate.addLink(timestamp, link);
        }
    }

    /**
     * Keeps an obfuscator in memory unless settings go straight to the persistent setting
     * or the persistent setting already holds a value.
     */
    private class DeferredSetting<I, O> implements com.torronix.scan.plugin.internal.buildscan.obfuscation.ObfuscationSetting<I, O> {

        /**
         * Declared with the same name as the outer field, it hides that field inside this class.
         */
        private final com.torronix.scan.plugin.internal.buildscan.obfuscation.ObfuscationSetting<I, O> persistent;
        private Function<? super I, ? extends O> pendingObfuscator;

        DeferredSetting(com.torronix.scan.plugin.internal.buildscan.obfuscation.ObfuscationSetting<I, O> persistent) {
            this.persistent = persistent;
        }


        @Override
        public boolean set(Function<? super I, ? extends O> obfuscator) {
            if (shouldUseDeferredSettings()) {
                return persistent.set(obfuscator);
            }
            if (persistent.isSet()) {
                // once the persistent setting holds a value, it decides
                return persistent.set(obfuscator);
            }
            if (this.pendingObfuscator == null) {
                this.pendingObfuscator = obfuscator;
                return true;
            } else {
                return false;
            }
        }

        @Override
        public Function<? super I, ? extends O> get() {
            if (shouldUseDeferredSettings() || persistent.isSet() || pendingObfuscator == null) {
                return persistent.get();
            }
            return pendingObfuscator;
        }

        @Override
        public boolean isSet() {
            if (shouldUseDeferredSettings()) {
                return persistent.isSet();
            }
            return persistent.isSet() || pendingObfuscator != null;
        }
    }

    /**
     * Package-visible so the constructor can wrap each persistent callback store. Registrations
     * are split between the persistent store and a local pending store.
     */
    final class DeferredCallbacks<T, R> implements com.torronix.scan.plugin.internal.buildscan.callbacks.CallbackStore<T, R> {

        final com.torronix.scan.plugin.internal.buildscan.callbacks.CallbackStore<T, R> persistent;
        final com.torronix.scan.plugin.internal.buildscan.callbacks.CallbackStore<T, R> pendingCallbacks = new com.torronix.scan.plugin.internal.buildscan.callbacks.DefaultCallbackStore<>();

        DeferredCallbacks(com.torronix.scan.plugin.internal.buildscan.callbacks.CallbackStore<T, R> persistent) {
            this.persistent = persistent;
        }

        @Override
        public void add(Function<? super T, ? extends R> callback) {
            // Like the other wrappers, a callback goes into exactly one store, chosen by the
            // switch at registration time.
            if (shouldUseDeferredSettings()) {
                persistent.add(callback);
            } else {
                pendingCallbacks.add(callback);
            }
        }

        @Override
        public Iterable<Function<? super T, ? extends R>> getAll() {
            // Each iteration creates a fresh LFClosure over this store, so an Iterable held by a
            // caller reflects callbacks added later.
            return () -> new LFClosure(this);
        }

        @Override
        public boolean isEmpty() {
            // Empty only if both stores are empty; PublishingSettingResolver relies on this to
            // decide whether the default publishing rule applies.
            return persistent.isEmpty() && pendingCallbacks.isEmpty();
        }
    }

    /**
     * Keeps the terms-of-use URL and agreement either in memory or in persistent configuration.
     */
    private final class TermsOfUseStore implements com.torronix.scan.plugin.internal.buildscan.termsofuse.TermsOfUseSettings {

        /**
         * Null means not set in memory; reads then fall back to persistent configuration.
         */
        private String url;
        private String agree;

        @Override
        public String getUrl() {
            // The in-memory URL wins only when not deferring and non-null; otherwise the
            // configuration value is returned, or null if absent.
            return !shouldUseDeferredSettings() && url != null
                ? url
                : persistent.config.buildScan.getTermsOfUseUrl().getOrNull();
        }

        @Override
        public void setUrl(String url) {
            // Setting null while not deferring clears the in-memory value, so later reads fall
            // back to configuration again.
            if (shouldUseDeferredSettings()) {
                persistent.config.buildScan.getTermsOfUseUrl().set(url);
            } else {
                this.url = url;
            }
        }

        @Override
        public String getAgree() {
            // Same precedence as getUrl: the non-null in-memory value outside deferral, otherwise
            // configuration or null.
            return !shouldUseDeferredSettings() && agree != null
                ? agree
                : persistent.config.buildScan.getTermsOfUseAgree().getOrNull();
        }

        @Override
        public void setAgree(String agree) {
            // Same routing as setUrl, so a value written while deferring is not visible through
            // the in-memory field.
            if (shouldUseDeferredSettings()) {
                persistent.config.buildScan.getTermsOfUseAgree().set(agree);
            } else {
                this.agree = agree;
            }
        }
    }

    /**
     * Passes submissions on to the real executor and, while deferring, also records each task so
     * forwardEvents can submit it again later.
     */
    private final class BackgroundExecDelegate implements com.torronix.scan.plugin.internal.buildscan.background.BackgroundExecutor {

        com.torronix.scan.plugin.internal.buildscan.background.BackgroundExecutor delegate;

        private BackgroundExecDelegate(com.torronix.scan.plugin.internal.buildscan.background.BackgroundExecutor delegate) {
            this.delegate = delegate;
        }

        @Override
        public boolean submit(Runnable r, Consumer<? super Throwable> onError) {
            // The task is recorded and also submitted at once, and the delegate's result is
            // returned; recording does not stop immediate execution.
            if (shouldUseDeferredSettings()) {
                persistent.backgroundTasks.add(new PersistentSettings.BackgroundTask(r, onError));
            }
            return delegate.submit(r, onError);
        }

        @Override
        public boolean isActive() {
            // Reports the real executor's state; shouldUseDeferredSettings reads this through the
            // outer field, so an active executor turns deferral off.
            return delegate.isActive();
        }

        @Override
        public void close() {
            delegate.close();
        }
    }
}
