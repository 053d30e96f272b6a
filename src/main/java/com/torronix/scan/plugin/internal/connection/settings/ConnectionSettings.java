package com.torronix.scan.plugin.internal.connection.settings;

import com.torronix.scan.agent.http.ConnectionSpec;

/**
 * How to reach a server for one purpose; read when the build ends, after the settings are final.
 */
public interface ConnectionSettings {

    /**
     * Fails when no server is configured.
     */
    ConnectionSpec connectionSpec(Purpose purpose);

    /**
     * What a connection is for.
     */
    enum Purpose {
        /**
         * The only purpose, so every call to connectionSpec passes this.
         */
        BUILD_SCAN_PUBLISHING
    }
}
