/*
 * Immutable long-valued hash of a class name, written to JSON as a bare number through @JsonValue.
 * Equality follows the long value, which lets instances serve as map keys elsewhere in this model.
 */
package com.torronix.enterprise.build.model;

import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonValue;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.databind.annotation.JsonSerialize;

import com.torronix.enterprise.build.model.hashing.HashFunctions;

import org.immutables.value.Value;

@JsonSerialize(as = ImmutableClassNameHash.class)
@JsonDeserialize(as = ImmutableClassNameHash.class)
@Value.Immutable
public interface ClassNameHash {

    @JsonValue
    long getValue();

    static ClassNameHash of(long value) {
        return ImmutableClassNameHash.of(value);
    }

    /**
     * Hashes the name itself; use of when the long is already known.
     */
    static ClassNameHash hashOf(String name) {
        return ImmutableClassNameHash.of(HashFunctions.hash(name));
    }
}
