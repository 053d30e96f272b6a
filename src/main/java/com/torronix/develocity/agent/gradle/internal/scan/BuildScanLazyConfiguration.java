/*
 * Creates the build scan settings as Gradle properties, together with a capture configuration and
 * the settings for publishing to a second server, all from one ProviderApi. No property gets a
 * value or a convention here, so each stays absent until the build sets it. The dual publish
 * settings are handed out as DualPublishLazyConfiguration. Their asConnectionSettings is inherited
 * from ConnectionSettingsHolder, because the nested class defines no such method itself.
 */
package com.torronix.develocity.agent.gradle.internal.scan;

import com.torronix.develocity.agent.gradle.internal.provider.ProviderApi;
import com.torronix.scan.agent.http.Headers;

import org.gradle.api.provider.Property;

/**
 * The build scan settings as properties, set while the build is configured and read when it ends.
 */
public final class BuildScanLazyConfiguration {

    private final Property<String> termsOfUseUrl;
    private final Property<String> termsOfUseAgree;
    private final Property<Boolean> uploadInBackground;
    private final Property<Boolean> develocityPluginApplied;
    private final CaptureConfigurationImpl capture;
    private final DualPublish dualPublish;

    private BuildScanLazyConfiguration(ProviderApi providerApi, Headers userSpecifiedHeaders) {
        termsOfUseUrl = providerApi.property(String.class);
        termsOfUseAgree = providerApi.property(String.class);
        uploadInBackground = providerApi.property(Boolean.class);
        develocityPluginApplied = providerApi.property(Boolean.class);
        capture = new CaptureConfigurationImpl(providerApi);
        // The user-specified headers go only to the dual publish settings, which pass them on when
        // they set up their connection.
        dualPublish = new DualPublish(providerApi, userSpecifiedHeaders);
    }

    /**
     * The only way to build an instance, as the constructor is private.
     */
    public static BuildScanLazyConfiguration create(ProviderApi providerApi, Headers userSpecifiedHeaders) {
        return new BuildScanLazyConfiguration(providerApi, userSpecifiedHeaders);
    }

    public Property<String> getTermsOfUseUrl() {
        return termsOfUseUrl;
    }

    public Property<String> getTermsOfUseAgree() {
        return termsOfUseAgree;
    }

    public Property<Boolean> getUploadInBackground() {
        return uploadInBackground;
    }

    public Property<Boolean> getDevelocityPluginApplied() {
        return develocityPluginApplied;
    }

    public BuildScanCaptureConfigurationInternal getCapture() {
        return capture;
    }

    /**
     * Returns the one DualPublish made in the constructor, so every caller reads and sets the same
     * properties.
     */
    public DualPublishLazyConfiguration getDualPublish() {
        return dualPublish;
    }

    /**
     * Holds the second server's properties. Outside this class it is reachable only through the
     * DualPublishLazyConfiguration type that getDualPublish returns.
     */
    private static final class DualPublish extends ConnectionSettingsHolder {

        private final Property<String> server;
        private final Property<Boolean> allowUntrustedServer;
        private final Property<String> accessKey;
        private final Property<Boolean> inheritPrimaryPublishingConditions;
        private final Property<Boolean> quiet;
        private final Property<Boolean> quietOnError;

        DualPublish(ProviderApi providerApi, Headers userSpecifiedHeaders) {
            server = providerApi.property(String.class);
            allowUntrustedServer = providerApi.property(Boolean.class);
            accessKey = providerApi.property(String.class);
            inheritPrimaryPublishingConditions = providerApi.property(Boolean.class);
            quiet = providerApi.property(Boolean.class);
            quietOnError = providerApi.property(Boolean.class);
            // Comes after all six fields are assigned. If the superclass called any overridden
            // getter before this point, the getter would return null, since the fields are set in
            // this constructor.
            setUpConnection(providerApi, userSpecifiedHeaders);
        }

        @Override
        public Property<String> getServer() {
            return server;
        }

        @Override
        public Property<Boolean> getAllowUntrustedServer() {
            return allowUntrustedServer;
        }

        @Override
        public Property<String> getAccessKey() {
            return accessKey;
        }

        @Override
        public Property<Boolean> getInheritPrimaryPublishingConditions() {
            return inheritPrimaryPublishingConditions;
        }

        @Override
        public Property<Boolean> getQuiet() {
            return quiet;
        }

        @Override
        public Property<Boolean> getQuietOnError() {
            return quietOnError;
        }
    }
}
