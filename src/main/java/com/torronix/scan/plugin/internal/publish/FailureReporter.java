package com.torronix.scan.plugin.internal.publish;

/**
 * Hands a publishing failure to the build's error listeners.
 */
@FunctionalInterface
public interface FailureReporter {

    /**
     * Called with the result of a failed publication only.
     */
    void report(PublishResult result);
}
