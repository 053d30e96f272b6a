package com.torronix.scan.plugin.internal;

/**
 * Publishes the data of the previous build on demand.
 */
@FunctionalInterface
public interface PreviousBuildPublishing {

    /**
     * Returns nothing, so a failure can surface only as an exception.
     */
    void publish();
}
