package com.torronix.scan.plugin.internal.service.settings;

import com.torronix.develocity.agent.gradle.internal.DevelocityConfigurationInternal;
import com.torronix.develocity.agent.gradle.internal.scan.BuildScanConfigurationInternal;
import com.torronix.develocity.agent.gradle.internal.scan.BuildScanLazyConfiguration;
import com.torronix.develocity.agent.gradle.scan.BuildResult;
import com.torronix.develocity.agent.gradle.scan.BuildScanPublishingConfiguration;
import com.torronix.develocity.agent.gradle.scan.PublishedBuildScan;
import com.torronix.scan.plugin.internal.buildscan.callbacks.CallbackStore;
import com.torronix.scan.plugin.internal.buildscan.callbacks.DefaultCallbackStore;
import com.torronix.scan.plugin.internal.buildscan.obfuscation.DefaultObfuscationSetting;
import com.torronix.scan.plugin.internal.buildscan.obfuscation.Obfuscation;
import com.torronix.scan.plugin.internal.buildscan.publishing.DefaultPublishingSetting;
import com.torronix.scan.plugin.internal.buildscan.publishing.PublishingSetting;
import com.torronix.scan.plugin.internal.capture.warnings.CustomLink;
import com.torronix.scan.plugin.internal.capture.warnings.CustomTag;
import com.torronix.scan.plugin.internal.capture.warnings.CustomValue;

import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.stream.Collectors;

/**
 * The build scan settings recorded while the build is configured, which {@link ScanServiceSettings}
 * replays into the build's own settings when they are applied.
 */
public final class PersistentSettings {

    public final Obfuscation.Obfuscators obfuscation = new Obfuscation.Obfuscators(
        new DefaultObfuscationSetting<>(username -> username),
        new DefaultObfuscationSetting<>(hostname -> hostname),
        new DefaultObfuscationSetting<List<InetAddress>, List<String>>(addresses -> addresses.stream().map(InetAddress::getHostAddress).collect(Collectors.toList())),
        new DefaultObfuscationSetting<>(name -> name)
    );

    /**
     * There is one store per kind of callback, typed by what the callback receives and returns;
     * the Void stores hold callbacks that are run only for their effects.
     */
    public final CallbackStore<BuildResult, Void> buildFinishedCallbacks = new DefaultCallbackStore<>();
    public final CallbackStore<PublishedBuildScan, Void> buildScanPublishedCallbacks = new DefaultCallbackStore<>();
    public final CallbackStore<PublishedBuildScan, Void> buildScanPublishedEventCallbacks = new DefaultCallbackStore<>();
    public final CallbackStore<String, Void> buildScanErrorCallbacks = new DefaultCallbackStore<>();
    public final CallbackStore<BuildScanConfigurationInternal.BuildScanError, Void> buildScanInternalErrorCallbacks = new DefaultCallbackStore<>();
    /**
     * These two stores return Boolean, so their callbacks answer whether to publish, one for
     * primary publishing and one for dual publishing.
     */
    public final CallbackStore<BuildScanPublishingConfiguration.PublishingContext, Boolean> publishingConditionCallbacks = new DefaultCallbackStore<>();
    public final CallbackStore<BuildScanPublishingConfiguration.PublishingContext, Boolean> dualPublishingConditionCallbacks = new DefaultCallbackStore<>();

    /**
     * Primary and dual publishing are recorded separately, and each starts as a fresh
     * DefaultPublishingSetting.
     */
    public final PublishingSetting primaryPublishingSetting = new DefaultPublishingSetting();
    public final PublishingSetting dualPublishingSetting = new DefaultPublishingSetting();

    /**
     * Built in the constructor from the two references passed in; nothing here checks them for
     * null.
     */
    public final Config config;

    /**
     * Copy-on-write lists let entries be added on one thread while another iterates without a
     * ConcurrentModificationException; each add copies the backing array, so they fit few writes
     * and many reads.
     */
    public final List<CustomTag> tags = new CopyOnWriteArrayList<>();
    public final List<CustomValue> values = new CopyOnWriteArrayList<>();
    public final List<CustomLink> links = new CopyOnWriteArrayList<>();
    public final List<BackgroundTask> backgroundTasks = new CopyOnWriteArrayList<>();

    public PersistentSettings(DevelocityConfigurationInternal develocity, BuildScanLazyConfiguration buildScan) {
        this.config = new Config(develocity, buildScan);
    }

    /**
     * The DSL's configuration: the server settings and the build scan settings.
     */
    public static final class Config {

        public final DevelocityConfigurationInternal develocity;
        public final BuildScanLazyConfiguration buildScan;

        Config(DevelocityConfigurationInternal develocity, BuildScanLazyConfiguration buildScan) {
            this.develocity = develocity;
            this.buildScan = buildScan;
        }
    }

    /**
     * A background action recorded for replay.
     */
    public static final class BackgroundTask {

        /**
         * The action and the handler for a Throwable it raises are kept together, so the handler
         * stays paired with its task when the list is replayed.
         */
        public final Runnable task;
        public final Consumer<? super Throwable> onError;

        public BackgroundTask(Runnable task, Consumer<? super Throwable> onError) {
            this.task = task;
            this.onError = onError;
        }
    }
}
