package com.torronix.develocity.agent.gradle.scan;

import java.net.URI;

/**
 * A build scan that the server accepted.
 */
public interface PublishedBuildScan {

    String getBuildScanId();

    /**
     * The address at which the published scan can be viewed.
     */
    URI getBuildScanUri();
}
