package com.torronix.enterprise.testacceleration.client.selection;

import java.time.Instant;
import java.util.List;

import javax.annotation.Nullable;

/**
 * Predictive test selection finished: the selection, or why all tests run.
 */
public interface SelectionEvent {

    /**
     * When the selection finished.
     */
    Instant getInstant();

    /**
     * The selection; null when all tests run.
     */
    @Nullable
    TestSelection getSelection();

    /**
     * The same value as getSelection in TestSelectionFinished.
     */
    @Nullable
    TestSelection getResult();

    PredictiveTestSelectionService.SelectionMode getSelectionMode();

    boolean isInspectionEnabled();

    @Nullable
    ConfigurationFailure getFailureType();

    /**
     * The same value as getFailureType in TestSelectionFinished.
     */
    @Nullable
    ConfigurationFailure getConfigurationFailure();

    @Nullable
    Throwable getException();

    /**
     * The warnings that the server's answer gave.
     */
    List<String> getTraceMessages();
}
