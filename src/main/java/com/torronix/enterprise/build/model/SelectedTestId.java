/*
 * Integer identifier for a reason a test was selected, written to JSON as the bare number and used
 * as a map key in TestSelectionResult, where string keys are parsed back with Integer.parseInt.
 */
package com.torronix.enterprise.build.model;

import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonValue;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.databind.annotation.JsonSerialize;

import org.immutables.value.Value;

@JsonSerialize(as = ImmutableSelectionReasonId.class)
@JsonDeserialize(as = ImmutableSelectionReasonId.class)
@Value.Immutable
public interface SelectedTestId {

    @JsonValue
    int getId();

    static SelectedTestId of(int id) {
        return ImmutableSelectionReasonId.of(id);
    }
}
