/*
 * Pairs a test class, identified by its class-name hash, with a duration; TestSelectionResult
 * groups these in sets under each selection or non-selection reason.
 */
package com.torronix.enterprise.build.model;

import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.time.Duration;

import org.immutables.value.Value;

@JsonSerialize(as = ImmutableTestClassAndTime.class)
@JsonDeserialize(as = ImmutableTestClassAndTime.class)
@Value.Immutable
public interface TestDuration {

    ClassNameHash getClassNameHash();

    Duration getDuration();

    static TestDuration of(ClassNameHash classNameHash, Duration duration) {
        return ImmutableTestClassAndTime.of(classNameHash, duration);
    }
}
