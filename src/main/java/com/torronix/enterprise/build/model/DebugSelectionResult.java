/*
 * A test selection result that also carries debug information about how the selection was made,
 * serialized through its generated implementation.
 */
package com.torronix.enterprise.build.model;

import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.databind.annotation.JsonSerialize;

import org.immutables.value.Value;

@JsonSerialize(as = ImmutableDebugSelectionResult.class)
@JsonDeserialize(as = ImmutableDebugSelectionResult.class)
@Value.Immutable
public interface DebugSelectionResult extends TestSelectionResult {

    SelectionDebugInfo getDebugData();
}
