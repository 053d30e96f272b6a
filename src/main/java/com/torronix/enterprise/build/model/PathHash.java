/*
 * Immutable long hash of a file path, written to JSON as a bare number; SelectionInputs uses sets
 * of these to name added, changed, deleted and affected files.
 */
package com.torronix.enterprise.build.model;

import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonValue;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.databind.annotation.JsonSerialize;

import com.torronix.enterprise.build.model.hashing.HashFunctions;

import org.immutables.value.Value;

@JsonSerialize(as = FilePathHash.class)
@JsonDeserialize(as = FilePathHash.class)
@Value.Immutable
public interface PathHash {

    @JsonValue
    long getValue();

    static PathHash of(long value) {
        return FilePathHash.of(value);
    }

    /**
     * Hashes the path string; of wraps an existing hash unchanged.
     */
    static PathHash hashOf(String path) {
        return FilePathHash.of(HashFunctions.hash(path));
    }
}
