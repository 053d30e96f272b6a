/*
 * Describes one input file as an immutable value: its input type, its location and a hash of its
 * content. Instances are built through the generated ImmutableFileInput builder, which rejects
 * nulls and throws IllegalStateException if any of the three attributes is unset.
 */
package com.torronix.enterprise.testselection;

import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.databind.annotation.JsonSerialize;

import com.torronix.enterprise.build.model.ContentHash;

import org.immutables.value.Value;

/**
 * Jackson reads and writes this interface through the generated class, so JSON field names follow
 * the getters.
 */
@JsonSerialize(as = ImmutableFileInput.class)
@JsonDeserialize(as = ImmutableFileInput.class)
@Value.Immutable
public interface FileInput {

    InputType getInputType();

    ContentHash getHash();

    InputLocation getInputLocation();

    /**
     * Takes the location before the hash, unlike ImmutableFileInput.of, which takes the hash
     * second.
     */
    static FileInput of(InputType inputType, InputLocation inputLocation, ContentHash contentHash) {
        return ImmutableFileInput.builder()
            .inputType(inputType)
            .inputLocation(inputLocation)
            .hash(contentHash)
            .build();
    }

    /**
     * The input with the hash of the file's content.
     */
    static FileInput of(InputType inputType, InputLocation inputLocation, byte[] content) {
        // Hashes the raw bytes first, then delegates to the overload above.
        return of(inputType, inputLocation, ContentHash.of(content));
    }

}
