/*
 * Defines an immutable rejection value holding one message string, plus the media type that labels
 * its JSON form. Jackson reads and writes it through ImmutableAgentRejection.
 */
package com.torronix.enterprise.testdistribution.broker.protocol.rejection;

import com.torronix.obfuscation.KeepProperties;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.databind.annotation.JsonSerialize;

import org.immutables.value.Value;

@KeepProperties
@Value.Immutable
@JsonSerialize(as = ImmutableAgentRejection.class)
@JsonDeserialize(as = ImmutableAgentRejection.class)
public interface AgentRejection {

    String CONTENT_TYPE = "application/vnd.gradle.distribution-agent-rejection+json";

    /**
     * Delegates to ImmutableAgentRejection.of, whose constructor throws NullPointerException for a
     * null message.
     */
    static AgentRejection create(String message) {
        return ImmutableAgentRejection.of(message);
    }

    String getMessage();

}
