package com.torronix.enterprise.gradleplugin.internal.extension;

import com.torronix.scan.plugin.BuildScanExtension;

import java.util.List;
import java.util.Map;

import org.gradle.api.Action;

/**
 * The legacy {@code buildScan} extension as the plugin's own code uses it.
 */
public interface BuildScanExtensionInternal extends BuildScanExtension, BuildScanExtensionWithHiddenFeatures {

    void onError(Action<String> action);

    /**
     * Unlike onError, the action gets the whole error, with its attributes and throwables.
     */
    void onErrorInternal(Action<BuildScanError> action);

    void publishIfAuthenticated();

    void warnIfMissingAuthenticationRequired();

    /**
     * An error of the build scan machinery, as the legacy API hands it to its listeners.
     */
    final class BuildScanError {

        public final String message;
        public final Map<String, String> attributes;
        public final List<Throwable> throwables;

        /**
         * The map and list are kept as given; final fixes only the references, not their contents.
         */
        public BuildScanError(String message, Map<String, String> attributes, List<Throwable> throwables) {
            this.message = message;
            this.attributes = attributes;
            this.throwables = throwables;
        }
    }
}
