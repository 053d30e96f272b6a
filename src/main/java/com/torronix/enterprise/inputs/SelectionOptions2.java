package com.torronix.enterprise.inputs;

import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.databind.annotation.JsonSerialize;

import org.immutables.value.Value;

/**
 * Configuration options for the behavior of test selection.
 */
@JsonSerialize(as = SelectionOptions.class)
@JsonDeserialize(as = SelectionOptions.class)
@Value.Immutable
public interface SelectionOptions2 {

    /**
     * Creates a default set of options.
     */
    static SelectionOptions2 createDefault() { return SelectionOptions.builder().build(); }

    /**
     * Creates a set of options with some values set explicitly.
     */
    static SelectionOptions2 create(
            boolean alwaysSelectFlakyTests
    ) {
        // Every option is given here, so nothing falls back to a default; passing false turns off
        // the always-select-flaky-tests behaviour.
        return SelectionOptions.of(alwaysSelectFlakyTests);
    }

    /**
     * If true, flaky tests are always selected. Defaults to true.
     */
    @Value.Default
    default boolean getAlwaysSelectFlakyTests() { return true; }
}
