/*
 * Defines the finished-selection event as a set of plain accessors and implements every
 * SelectionEvent getter as a default method over them, so an implementation only supplies the
 * accessors. Several getters are aliases: getSelection and getResult both return result(), and
 * getFailureType and getConfigurationFailure both return failureType(). create passes all its
 * arguments to ImmutableTestSelectionFinished. check holds the rule that an event without a result
 * names a failure type or a failure.
 */
package com.torronix.enterprise.testacceleration.client.selection;

import com.torronix.enterprise.java.Preconditions;

import java.time.Instant;
import java.util.List;
import java.util.Optional;

import javax.annotation.Nullable;

/**
 * Predictive test selection of a task finished: its selection, or why all tests run, and the
 * warnings the server's answer gave.
 */
public interface TestSelectionFinished extends SelectionEvent {

    /**
     * A finished selection; without a result all tests run, for the failure type or the failure.
     */
    static TestSelectionFinished create(Instant instant, @Nullable TestSelection result, PredictiveTestSelectionService.SelectionMode selectionMode,
                                        @Nullable ConfigurationFailure failureType, @Nullable Throwable failure, List<String> warnings, boolean isDebugMode,
                                        Optional<PredictiveTestSelectionService.SelectionProfile> selectionProfile) {
        return ImmutableTestSelectionFinished.create(instant, result, selectionMode, failureType, failure, warnings, isDebugMode, selectionProfile);
    }

    Instant instant();

    @Nullable
    TestSelection result();

    PredictiveTestSelectionService.SelectionMode selectionMode();

    @Nullable
    ConfigurationFailure failureType();

    @Nullable
    Throwable failure();

    List<String> warnings();

    boolean isDebugMode();

    Optional<PredictiveTestSelectionService.SelectionProfile> selectionProfile();

    /**
     * Without a selection, the event says why.
     */
    default void check() {
        // Fails only when result, failure type and failure are all null; a result together with a
        // failure also passes.
        Preconditions.checkArgument(result() != null || failureType() != null || failure() != null, () -> "A selection without a result needs a failure");
    }

    @Override
    default Instant getInstant() {
        return instant();
    }

    @Override
    default TestSelection getSelection() {
        return result();
    }

    @Override
    default TestSelection getResult() {
        return result();
    }

    @Override
    default PredictiveTestSelectionService.SelectionMode getSelectionMode() {
        return selectionMode();
    }

    @Override
    default boolean isInspectionEnabled() {
        // Inspection mode is the same flag as debug mode.
        return isDebugMode();
    }

    @Override
    default ConfigurationFailure getFailureType() {
        return failureType();
    }

    @Override
    default ConfigurationFailure getConfigurationFailure() {
        return failureType();
    }

    @Override
    default Throwable getException() {
        return failure();
    }

    @Override
    default List<String> getTraceMessages() {
        // The trace messages are the warnings of the server's answer.
        return warnings();
    }
}
