package com.torronix.enterprise.testselection;

import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.databind.annotation.JsonSerialize;

import com.torronix.enterprise.build.model.SelectionProfile;

import javax.annotation.Nullable;

import org.immutables.value.Value;

/**
 * Configuration options for the behavior of test selection.
 */
@JsonSerialize(as = ImmutableSelectionOptions.class)
@JsonDeserialize(as = ImmutableSelectionOptions.class)
@Value.Immutable
public interface SelectionOptions {

    /**
     * Creates a default set of options.
     */
    static SelectionOptions createDefault() { return ImmutableSelectionOptions.builder().build(); }

    /**
     * Creates a set of options with some values set explicitly.
     */
    static SelectionOptions create(
            boolean alwaysSelectFlakyTests,
            Mode mode,
            @Nullable SelectionProfile selectionProfile,
            boolean codeCoverageRequired
    ) {
        // Every option is given here, so nothing falls back to a default; passing false turns off
        // the always-select-flaky-tests behaviour.
        return ImmutableSelectionOptions.of(alwaysSelectFlakyTests, mode, selectionProfile, codeCoverageRequired);
    }

    /**
     * If true, flaky tests are always selected. Defaults to true.
     */
    @Value.Default
    default boolean getAlwaysSelectFlakyTests() { return true; }

    /**
     * Which tests the server answers with. Defaults to the relevant ones.
     */
    @Value.Default
    default Mode getMode() { return Mode.RELEVANT_TESTS; }

    /**
     * The selection profile; null leaves the choice to the server.
     */
    @Nullable
    SelectionProfile getSelectionProfile();

    /**
     * If true, the server also returns the builds whose partial coverage is to be merged. Defaults to false.
     */
    @Value.Default
    default boolean getCodeCoverageRequired() { return false; }

    enum Mode {
        RELEVANT_TESTS, REMAINING_TESTS
    }
}
