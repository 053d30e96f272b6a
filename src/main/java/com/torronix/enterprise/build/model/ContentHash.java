/*
 * Immutable long hash of content, written to JSON as a bare number; callers either hash raw bytes
 * or wrap a hash they already hold.
 */
package com.torronix.enterprise.build.model;

import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonValue;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.databind.annotation.JsonSerialize;

import com.torronix.enterprise.build.model.hashing.HashFunctions;

import org.immutables.value.Value;

@JsonSerialize(as = FileHash.class)
@JsonDeserialize(as = FileHash.class)
@Value.Immutable
public interface ContentHash {

    @JsonValue
    long getValue();

    /**
     * Hashes the bytes and hands the result to the long factory below.
     */
    static ContentHash of(byte[] input) {
        return of(HashFunctions.hash(input));
    }

    static ContentHash of(long hashCode) {
        return FileHash.of(hashCode);
    }
}
