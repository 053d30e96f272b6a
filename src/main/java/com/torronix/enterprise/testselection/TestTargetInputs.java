/*
 * Pairs a test target's input fingerprint with its file inputs keyed by path hash; Jackson reads
 * and writes it as ImmutableTestTargetInputs, whose map keeps insertion order and rejects null
 * keys and values.
 */
package com.torronix.enterprise.testselection;

import com.torronix.enterprise.build.model.Fingerprint;
import com.torronix.enterprise.build.model.PathHash;
import com.torronix.enterprise.build.model.PathHashKeyDeserializer;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.Map;

import org.immutables.value.Value;

/**
 * The input fingerprint and file inputs for a given test target.
 */
@JsonSerialize(as = ImmutableTestTargetInputs.class)
@JsonDeserialize(as = ImmutableTestTargetInputs.class)
@Value.Immutable
public interface TestTargetInputs {

    Fingerprint getInputFingerprint();

    /**
     * JSON object keys arrive as strings, so PathHashKeyDeserializer turns each one back into a
     * PathHash.
     */
    @JsonDeserialize(keyUsing = PathHashKeyDeserializer.class)
    Map<PathHash, FileInput> getFileInputs();

}
