/*
 * Holds the id and URI of a build scan that a server accepted, together with whether that server
 * was the second (dual) one. The two factories differ only in that flag.
 */
package com.torronix.scan.plugin.internal.publish;

import java.net.URI;

/**
 * A build scan accepted by the primary or the second (dual) server.
 */
public final class PublishedBuildScan implements com.torronix.develocity.agent.gradle.scan.PublishedBuildScan {

    private final String buildScanId;
    private final URI buildScanUri;
    /**
     * Not part of the public interface; code outside the interface reads it to tell which server
     * accepted the scan.
     */
    public final boolean targetsDualServer;

    private PublishedBuildScan(String buildScanId, URI buildScanUri, boolean targetsDualServer) {
        this.buildScanId = buildScanId;
        this.buildScanUri = buildScanUri;
        this.targetsDualServer = targetsDualServer;
    }

    public static PublishedBuildScan of(String buildScanId, String buildScanUrl) {
        // URI.create throws IllegalArgumentException when the URL is not a valid URI.
        return new PublishedBuildScan(buildScanId, URI.create(buildScanUrl), false);
    }

    public static PublishedBuildScan ofDualServer(String buildScanId, String buildScanUrl) {
        return new PublishedBuildScan(buildScanId, URI.create(buildScanUrl), true);
    }

    @Override
    public String getBuildScanId() {
        return buildScanId;
    }

    @Override
    public URI getBuildScanUri() {
        return buildScanUri;
    }
}
