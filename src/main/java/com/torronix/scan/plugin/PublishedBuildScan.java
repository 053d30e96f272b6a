package com.torronix.scan.plugin;

import java.net.URI;

/**
 * A published build scan in the legacy {@code buildScan} API.
 */
public interface PublishedBuildScan {

    String getBuildScanId();

    /**
     * Refers to the same scan as getBuildScanId().
     */
    URI getBuildScanUri();
}
