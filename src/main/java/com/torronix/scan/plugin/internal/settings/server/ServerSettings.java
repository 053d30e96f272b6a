/*
 * Mutable holder for a server address, an untrusted-certificate flag and an access key. A new
 * instance starts as null, false and null, and the setters fill it in. It has no synchronization
 * of its own.
 */
package com.torronix.scan.plugin.internal.settings.server;

import com.torronix.scan.agent.connection.http.ServerAddress;

import javax.annotation.Nullable;

/**
 * A server, whether it may use an untrusted certificate, and its access key, held in memory.
 */
public final class ServerSettings {

    @Nullable
    private ServerAddress server;
    private boolean allowUntrustedServer;
    @Nullable
    private String accessKey;

    private ServerSettings() {
    }

    public static ServerSettings create() {
        return new ServerSettings();
    }

    @Nullable
    public ServerAddress getServer() {
        return server;
    }

    public void setServer(@Nullable String server) {
        // The string is turned into a ServerAddress when it is set, not when it is read; null
        // clears the server without calling ServerAddress.of.
        this.server = server == null ? null : ServerAddress.of(server);
    }

    public boolean isAllowUntrustedServer() {
        return allowUntrustedServer;
    }

    public void setAllowUntrustedServer(boolean allowUntrustedServer) {
        this.allowUntrustedServer = allowUntrustedServer;
    }

    @Nullable
    public String getAccessKey() {
        return accessKey;
    }

    public void setAccessKey(@Nullable String accessKey) {
        this.accessKey = accessKey;
    }
}
