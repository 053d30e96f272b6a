/*
 * Adapts the scan service settings to small callback interfaces for the DSL. Each listener kind
 * becomes an add function that registers the listener in the matching callback list of the
 * settings. The executor, the publishing conditions and the remaining settings objects are handed
 * out as they are. Custom data events go straight to the settings' event sink.
 */
package com.torronix.scan.plugin.internal.service;

import com.torronix.develocity.agent.gradle.internal.scan.BuildScanConfigurationInternal;
import com.torronix.develocity.agent.gradle.scan.BuildResult;
import com.torronix.develocity.agent.gradle.scan.BuildScanPublishingConfiguration;
import com.torronix.develocity.agent.gradle.scan.PublishedBuildScan;
import com.torronix.scan.plugin.internal.buildscan.background.BackgroundExecutor;
import com.torronix.scan.plugin.internal.buildscan.callbacks.Callbacks;
import com.torronix.scan.plugin.internal.buildscan.obfuscation.Obfuscation;
import com.torronix.scan.plugin.internal.events.custom.CustomDataEvents;
import com.torronix.scan.plugin.internal.events.time.Clock;
import com.torronix.scan.plugin.internal.service.settings.ScanServiceSettings;

import java.util.function.Consumer;

/**
 * Where the build scan DSL's calls go: the build's scan service settings.
 */
public final class BuildScanHooks {

    /**
     * Each accessor reads its object from the settings when it is called, not when this object is
     * constructed.
     */
    private final ScanServiceSettings settings;
    private final Clock clock;

    public BuildScanHooks(ScanServiceSettings settings, Clock clock) {
        this.settings = settings;
        this.clock = clock;
    }

    public BackgroundExecutor backgroundExecutor() {
        return settings.getBackgroundExecController();
    }

    /**
     * Custom data is timestamped when the DSL call is made.
     */
    public EventEmitter eventEmitter() {
        // The session id argument is not used, and the clock is read inside the lambda, once for
        // each emit.
        return (sessionId, event) -> event.sendTo(settings.getEventSink(), clock.now());
    }

    public Listeners<BuildResult> buildFinishedListeners() {
        return listeners(settings.getBuildFinishedCallbacks());
    }

    public Listeners<PublishedBuildScan> buildScanPublishedListeners() {
        return listeners(settings.getBuildScanPublishedCallbacks());
    }

    public Listeners<PublishedBuildScan> dualBuildScanPublishedListeners() {
        // Registers in the event callbacks, not in the list that buildScanPublishedListeners uses.
        return listeners(settings.getBuildScanPublishedEventCallbacks());
    }

    public Listeners<String> errorListeners() {
        return listeners(settings.getBuildScanErrorCallbacks());
    }

    public Listeners<BuildScanConfigurationInternal.BuildScanError> internalErrorListeners() {
        return listeners(settings.getBuildScanInternalErrorCallbacks());
    }

    public Callbacks<BuildScanPublishingConfiguration.PublishingContext, Boolean> publishingConditions() {
        // Returned as is, so conditions are added straight to the settings' callbacks.
        return settings.getPublishingConditionCallbacks();
    }

    public Callbacks<BuildScanPublishingConfiguration.PublishingContext, Boolean> dualPublishConditions() {
        return settings.getDualPublishingConditionCallbacks();
    }

    public Obfuscation obfuscation() {
        return settings.getObfuscation();
    }

    /**
     * Wraps each consumer as a callback that returns null, the only Void value, so that plain
     * consumers fit the settings' callback lists.
     */
    private static <T> Listeners<T> listeners(Callbacks<T, Void> callbacks) {
        return listener -> callbacks.add(value -> {
            listener.accept(value);
            return null;
        });
    }

    /**
     * Sends custom data of the session with the given id.
     */
    @FunctionalInterface
    public interface EventEmitter {

        void emit(String sessionId, CustomDataEvents.CustomDataEvent event);
    }

    /**
     * Listeners of one build scan hook.
     */
    @FunctionalInterface
    public interface Listeners<T> {

        /**
         * Each call registers one more callback in the settings.
         */
        void add(Consumer<T> listener);
    }
}
