/*
 * Defines an immutable rejection value holding one message string, plus the media type that labels
 * its JSON form. Jackson reads and writes it through ImmutableBuildRejection.
 */
package com.torronix.enterprise.testdistribution.broker.protocol.rejection;

import com.torronix.obfuscation.KeepProperties;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.databind.annotation.JsonSerialize;

import org.immutables.value.Value;

@KeepProperties
@Value.Immutable
@JsonSerialize(as = ImmutableBuildRejection.class)
@JsonDeserialize(as = ImmutableBuildRejection.class)
public interface BuildRejection {

    String CONTENT_TYPE = "application/vnd.gradle.distribution-build-rejection+json";

    /**
     * Delegates to ImmutableBuildRejection.of, whose constructor throws NullPointerException for a
     * null message.
     */
    static BuildRejection create(String message) {
        return ImmutableBuildRejection.of(message);
    }

    String getMessage();

}
