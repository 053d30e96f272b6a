/*
 * Immutable model output for one test: a relevance score plus an optional vector of feature
 * values.
 */
package com.torronix.enterprise.build.model;

import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.databind.annotation.JsonSerialize;

import org.immutables.value.Value;

@JsonSerialize(as = ImmutableSelectionDebugData.class)
@JsonDeserialize(as = ImmutableSelectionDebugData.class)
@Value.Immutable
public interface ModelScore {

    float[] EMPTY_FEATURES = {};

    float getRelevanceScore();

    /**
     * When no features are set, the builder falls back to the shared empty array.
     */
    @Value.Default
    default float[] getModelFeatures() {
        return EMPTY_FEATURES;
    }
}
