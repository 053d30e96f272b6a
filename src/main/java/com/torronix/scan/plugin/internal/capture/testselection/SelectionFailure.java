package com.torronix.scan.plugin.internal.capture.testselection;

import com.torronix.enterprise.testacceleration.client.selection.ConfigurationFailure;

/**
 * Why predictive test selection did not select the tests of a task, so that all ran.
 */
public final class SelectionFailure {

    private final ConfigurationFailure failureType;
    private final Throwable failure;

    /**
     * Both are kept as given, with no null check.
     */
    public SelectionFailure(ConfigurationFailure failureType, Throwable failure) {
        this.failureType = failureType;
        this.failure = failure;
    }
}
