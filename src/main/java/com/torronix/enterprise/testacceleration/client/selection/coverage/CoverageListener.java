package com.torronix.enterprise.testacceleration.client.selection.coverage;

/**
 * Tells whether sessions whose coverage is needed are still running.
 */
public interface CoverageListener {

    /**
     * Whether sessions whose coverage is needed have not yet finished.
     */
    boolean hasPendingTests();
}
