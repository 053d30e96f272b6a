/*
 * Backs the dualPublish DSL block by forwarding each property getter to the lazy configuration. A
 * value set through the block is therefore stored in the same Property object the plugin reads
 * later, with no copy made. The publishing block is the object passed in, returned unchanged.
 * Gradle's object factory can build this through the @Inject constructor when given both
 * arguments.
 */
package com.torronix.develocity.agent.gradle.internal.scan;

import javax.inject.Inject;

import org.gradle.api.provider.Property;

/**
 * The {@code dualPublish} block: its properties are those of the lazy configuration, its publishing block is given.
 */
public class DefaultDualPublishConfiguration implements BuildScanConfigurationWithHiddenFeatures.DualPublishConfiguration {

    private final DualPublishLazyConfiguration lazyConfiguration;
    private final BuildScanConfigurationWithHiddenFeatures.DualPublishBuildScanPublishingConfiguration publishing;

    @Inject
    public DefaultDualPublishConfiguration(DualPublishLazyConfiguration lazyConfiguration, BuildScanConfigurationWithHiddenFeatures.DualPublishBuildScanPublishingConfiguration publishing) {
        this.lazyConfiguration = lazyConfiguration;
        this.publishing = publishing;
    }

    @Override
    public Property<String> getServer() {
        // Returns the lazy configuration's own property, not a copy, so setting it here sets it
        // there.
        return lazyConfiguration.getServer();
    }

    @Override
    public Property<Boolean> getAllowUntrustedServer() {
        return lazyConfiguration.getAllowUntrustedServer();
    }

    @Override
    public Property<String> getAccessKey() {
        return lazyConfiguration.getAccessKey();
    }

    @Override
    public Property<Boolean> getQuiet() {
        return lazyConfiguration.getQuiet();
    }

    @Override
    public Property<Boolean> getQuietOnError() {
        return lazyConfiguration.getQuietOnError();
    }

    @Override
    public BuildScanConfigurationWithHiddenFeatures.DualPublishBuildScanPublishingConfiguration getPublishing() {
        return publishing;
    }
}
