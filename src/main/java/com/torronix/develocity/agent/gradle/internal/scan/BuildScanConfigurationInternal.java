package com.torronix.develocity.agent.gradle.internal.scan;

import com.torronix.develocity.agent.gradle.scan.BuildScanConfiguration;

import java.util.List;
import java.util.Map;

import org.gradle.api.Action;
import org.gradle.api.provider.Property;

/**
 * The build scan configuration as the plugin's own code uses it.
 */
public interface BuildScanConfigurationInternal extends BuildScanConfiguration, BuildScanConfigurationWithHiddenFeatures {

    /**
     * Whether the plugin that publishes by default is applied; it decides the default publishing and capture.
     */
    Property<Boolean> getDevelocityPluginApplied();

    /**
     * Runs the action in the background.
     */
    void backgroundInternal(Runnable action);

    @Override
    default void background(Action<? super BuildScanConfiguration> action) {
        // The action receives this configuration itself, at the time backgroundInternal runs the
        // runnable.
        backgroundInternal(() -> action.execute(this));
    }

    @Override
    BuildScanCaptureConfigurationInternal getCapture();

    /**
     * Listeners get only the message.
     */
    void onError(Action<String> action);

    /**
     * Listeners get the full error, with its attributes and throwables.
     */
    void onErrorInternal(Action<BuildScanError> action);

    /**
     * An error of the build scan machinery, with details for the internal error listeners.
     */
    final class BuildScanError {

        public final String message;
        public final Map<String, String> attributes;
        public final List<Throwable> throwables;

        /**
         * The map and list are stored as given, without copying.
         */
        public BuildScanError(String message, Map<String, String> attributes, List<Throwable> throwables) {
            this.message = message;
            this.attributes = attributes;
            this.throwables = throwables;
        }
    }
}
