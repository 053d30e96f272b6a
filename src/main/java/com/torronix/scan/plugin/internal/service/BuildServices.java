/*
 * Groups the services that one build's DSL objects need into five public parts, all built once in
 * the constructor: the publishing settings, a warning output, the lifecycle manager, the lazy
 * configuration, and the session together with its hooks. Each part only holds what it was given.
 */
package com.torronix.scan.plugin.internal.service;

import com.torronix.develocity.agent.gradle.internal.scan.BuildScanLazyConfiguration;
import com.torronix.scan.plugin.internal.buildscan.publishing.PublishingSetting;
import com.torronix.scan.plugin.internal.session.id.SessionId;

import org.gradle.api.logging.Logger;

/**
 * The build scan services of one build, as the DSL objects reach them.
 */
public final class BuildServices {

    /**
     * The parts' constructors are package-private, so only this package can create them.
     */
    public final Publishing publishing;
    public final Output output;
    public final Core core;
    public final ConfigurationState configuration;
    public final RuntimeState runtime;

    public BuildServices(PublishingSetting primary, PublishingSetting dualPublish, Logger logger, LifecycleManager lifecycle,
                         BuildScanLazyConfiguration lazyConfiguration, SessionId sessionId, BuildScanHooks hooks) {
        this.publishing = new Publishing(primary, dualPublish);
        // Warnings go to the given logger at warn level.
        this.output = logger::warn;
        this.core = new Core(lifecycle);
        this.configuration = new ConfigurationState(lazyConfiguration);
        this.runtime = new RuntimeState(sessionId, hooks);
    }

    /**
     * The publishing settings of the primary and the second server.
     */
    public static final class Publishing {

        private final PublishingSetting primary;
        /**
         * The setting for the second server that the build is also published to.
         */
        private final PublishingSetting dualPublish;

        Publishing(PublishingSetting primary, PublishingSetting dualPublish) {
            this.primary = primary;
            this.dualPublish = dualPublish;
        }

        public PublishingSetting primary() {
            return primary;
        }

        public PublishingSetting dualPublish() {
            return dualPublish;
        }
    }

    /**
     * The console.
     */
    @FunctionalInterface
    public interface Output {

        /**
         * BuildServices sends these warnings to the logger's warn level.
         */
        void warn(String message);
    }

    public static final class Core {

        public final LifecycleManager lifecycle;

        Core(LifecycleManager lifecycle) {
            this.lifecycle = lifecycle;
        }
    }

    /**
     * What the DSL configures.
     */
    public static final class ConfigurationState {

        /**
         * The configuration that the DSL fills in for this build.
         */
        public final BuildScanLazyConfiguration lazyConfiguration;

        ConfigurationState(BuildScanLazyConfiguration lazyConfiguration) {
            this.lazyConfiguration = lazyConfiguration;
        }
    }

    /**
     * The running build's session and where the DSL's calls go.
     */
    public static final class RuntimeState {

        public final SessionId sessionId;
        /**
         * The same hooks object the DSL uses to reach the settings.
         */
        public final BuildScanHooks hooks;

        RuntimeState(SessionId sessionId, BuildScanHooks hooks) {
            this.sessionId = sessionId;
            this.hooks = hooks;
        }
    }
}
