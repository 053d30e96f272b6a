package com.torronix.scan.plugin.resources;

/**
 * Anchor for the plugin's resources, such as the embedded background upload jar.
 */
public final class PluginResources {

    /**
     * No instances; only the class itself is used, as the anchor.
     */
    private PluginResources() {
    }
}
