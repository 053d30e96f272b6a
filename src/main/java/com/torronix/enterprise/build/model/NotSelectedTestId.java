/*
 * Integer identifier for a reason a test was not selected, written to JSON as the bare number;
 * TestSelectionResult uses it as a map key parsed from string JSON keys.
 */
package com.torronix.enterprise.build.model;

import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonValue;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.databind.annotation.JsonSerialize;

import org.immutables.value.Value;

@JsonSerialize(as = ImmutableNonSelectionReasonId.class)
@JsonDeserialize(as = ImmutableNonSelectionReasonId.class)
@Value.Immutable
public interface NotSelectedTestId {

    @JsonValue
    int getId();

    static NotSelectedTestId of(int id) {
        return ImmutableNonSelectionReasonId.of(id);
    }
}
