package com.torronix.scan.plugin.internal.connection.settings;

/**
 * How to reach a server for one purpose; read when the build ends, after the settings are final.
 */
public interface ConnectionSettings {

    /**
     * What a connection is for.
     */
    enum Purpose {
        BUILD_SCAN_PUBLISHING
    }
}
