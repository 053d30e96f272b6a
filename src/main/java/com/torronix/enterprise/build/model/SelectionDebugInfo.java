/*
 * Debug details returned with a selection: the request id, a hash of the inference data, how long
 * selection took, model feature names, per-test model scores and the change inputs considered.
 */
package com.torronix.enterprise.build.model;

import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.immutables.value.Value;

@JsonSerialize(as = ImmutableSelectionDebugInfo.class)
@JsonDeserialize(as = ImmutableSelectionDebugInfo.class)
@Value.Immutable
public interface SelectionDebugInfo {

    String getRequestId();

    String getInferenceDataHash();

    Duration getSelectionDuration();

    List<String> getModelFeatureNames();

    /**
     * Keys are class-name hashes, read from JSON string keys by the named key deserializer.
     */
    @JsonDeserialize(keyUsing = ClassNameHashKeyDeserializer.class)
    Map<ClassNameHash, ModelScore> getSelectionDebugData();

    SelectionInputs getInputs();
}
