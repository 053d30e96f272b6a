package com.torronix.enterprise.testdistribution.broker.protocol.model;

import com.torronix.scan.plugin.internal.dep.com.esotericsoftware.kryo.kryo5.serializers.TaggedFieldSerializer;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonProperty;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonValue;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.Objects;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;

import org.immutables.value.Generated;

@ParametersAreNonnullByDefault
@Generated(from = "AgentCapability", generator = "Immutables")
@SuppressFBWarnings
@Immutable
final class AgentCapabilityValue extends AgentCapability {

    @TaggedFieldSerializer.Tag(1)
    private final String asString;

    private AgentCapabilityValue() {
        asString = null;
    }

    private AgentCapabilityValue(String asString) {
        this.asString = Objects.requireNonNull(asString, "asString");
    }

    @Override
    @JsonProperty("asString")
    @JsonValue
    public String asString() {
        return asString;
    }

    @Override
    public boolean equals(@Nullable Object another) {
        if (this == another) {
            return true;
        }
        return another instanceof AgentCapabilityValue && equalTo(0, (AgentCapabilityValue) another);
    }

    private boolean equalTo(int synthetic, AgentCapabilityValue another) {
        return asString.equals(another.asString);
    }

    @Override
    public int hashCode() {
        int h = 5381;
        return h + ((h << 5) + asString.hashCode());
    }

    @Deprecated
    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    static AgentCapabilityValue fromJson(String jsonValue) {
        return (AgentCapabilityValue) AgentCapability.of(jsonValue);
    }

    public static AgentCapability of(String asString) {
        return new AgentCapabilityValue(asString);
    }
}
