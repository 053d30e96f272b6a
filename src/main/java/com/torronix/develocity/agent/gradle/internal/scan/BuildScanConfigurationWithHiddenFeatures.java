package com.torronix.develocity.agent.gradle.internal.scan;

import com.torronix.develocity.agent.gradle.scan.BuildScanPublishingConfiguration;

import org.gradle.api.Action;
import org.gradle.api.provider.Property;

/**
 * Build scan settings that are not part of the documented DSL: publishing to a second server.
 */
public interface BuildScanConfigurationWithHiddenFeatures {

    /**
     * Holds the settings for the second server, kept apart from the primary server's.
     */
    DualPublishConfiguration getDualPublish();

    /**
     * The action configures the same object that getDualPublish returns.
     */
    void dualPublish(Action<? super DualPublishConfiguration> action);

    /**
     * The second server; quiet and quiet-on-error default to true, and nothing is published to it by default.
     */
    interface DualPublishConfiguration {

        /**
         * The address of the second server, separate from the develocity extension's server.
         */
        Property<String> getServer();

        Property<Boolean> getAllowUntrustedServer();

        Property<String> getAccessKey();

        Property<Boolean> getQuiet();

        Property<Boolean> getQuietOnError();

        /**
         * The conditions deciding whether a build scan goes to the second server.
         */
        DualPublishBuildScanPublishingConfiguration getPublishing();
    }

    interface DualPublishBuildScanPublishingConfiguration extends BuildScanPublishingConfiguration {

        /**
         * Whether the primary publishing conditions also apply to the second server; defaults to true.
         */
        Property<Boolean> getInheritPrimaryConditions();
    }
}
