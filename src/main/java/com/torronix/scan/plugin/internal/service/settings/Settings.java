package com.torronix.scan.plugin.internal.service.settings;

/**
 * The build scan settings once they are final, as handed to the settings listeners.
 */
@FunctionalInterface
public interface Settings {

    /**
     * The only abstract member, so listeners may be handed a lambda.
     */
    CaptureSettings getCaptureSettings();
}
