package com.torronix.enterprise.testacceleration.client.connector;

import java.net.URI;

import javax.annotation.Nullable;

/**
 * The test distribution server of a build: its address, whether it may have an untrusted
 * certificate, the access key, and how many remote executors the build may use at most.
 */
public final class DistributionServerOptions implements ServerOptions {

    @Nullable
    private final URI uri;
    private final boolean allowUntrusted;
    @Nullable
    private final String accessKey;
    @Nullable
    private final Integer maxWorkers;

    private DistributionServerOptions(@Nullable URI uri, boolean allowUntrusted, @Nullable String accessKey, @Nullable Integer maxWorkers) {
        this.uri = uri;
        this.allowUntrusted = allowUntrusted;
        this.accessKey = accessKey;
        this.maxWorkers = maxWorkers;
    }

    /**
     * Nothing is checked here: any of the server, access key and worker limit may be null.
     */
    public static DistributionServerOptions create(@Nullable URI uri, boolean allowUntrusted, @Nullable String accessKey, @Nullable Integer maxWorkers) {
        return new DistributionServerOptions(uri, allowUntrusted, accessKey, maxWorkers);
    }

    /**
     * The server, or null when the build has none.
     */
    @Nullable
    public URI getUri() {
        return uri;
    }

    /**
     * The broker's endpoint below the server; the file uploads go below it too.
     */
    public URI getWebSocketUri() {
        // Needs a server: the address is used without a null check.
        String server = uri.toString();
        // The trailing slash keeps the server's path. Without it, resolve replaces the last path
        // segment, so a server path /td would give /distribution-broker/connect instead of
        // /td/distribution-broker/connect.
        return URI.create(server.endsWith("/") ? server : server + "/").resolve("distribution-broker/connect");
    }

    /**
     * Same value as getUri, so null when the build has no server.
     */
    @Override
    public URI getServerUrl() {
        return uri;
    }

    public boolean isAllowUntrusted() {
        return allowUntrusted;
    }

    @Nullable
    public String getAccessKey() {
        return accessKey;
    }

    @Nullable
    public Integer getMaxWorkers() {
        return maxWorkers;
    }
}
