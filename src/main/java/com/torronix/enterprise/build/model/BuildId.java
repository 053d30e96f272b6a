/*
 * Wraps a build identifier string as an immutable value; the @JsonValue accessor makes it
 * serialize as the bare string, so BuildId.of("b1") is written in JSON as "b1" rather than as an
 * object.
 */
package com.torronix.enterprise.build.model;

import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonValue;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.databind.annotation.JsonSerialize;

import org.immutables.value.Value;

/**
 * Identifier of a build.
 */
@JsonSerialize(as = ImmutablePublicBuildId.class)
@JsonDeserialize(as = ImmutablePublicBuildId.class)
@Value.Immutable
public interface BuildId {

    @JsonValue
    String getValue();

    static BuildId of(String value) {
        return ImmutablePublicBuildId.of(value);
    }
}
