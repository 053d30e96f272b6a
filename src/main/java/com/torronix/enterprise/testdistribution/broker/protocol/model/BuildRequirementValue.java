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
@Generated(from = "BuildRequirement", generator = "Immutables")
@SuppressFBWarnings
@Immutable
final class BuildRequirementValue extends BuildRequirement {

    @TaggedFieldSerializer.Tag(1)
    private final String asString;
    private transient volatile long lazyInitBitmap;
    private transient BuildRequirement.RequirementMatcher matcher;

    private BuildRequirementValue() {
        asString = null;
    }

    private BuildRequirementValue(String asString) {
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
        return another instanceof BuildRequirementValue && equalTo(0, (BuildRequirementValue) another);
    }

    private boolean equalTo(int synthetic, BuildRequirementValue another) {
        return asString.equals(another.asString);
    }

    @Override
    public int hashCode() {
        int h = 5381;
        return h + ((h << 5) + asString.hashCode());
    }

    @Deprecated
    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    static BuildRequirementValue fromJson(String jsonValue) {
        return (BuildRequirementValue) BuildRequirement.parse(jsonValue);
    }

    // Lazily computed once, guarded by double-checked locking on the init bit
    @Override
    BuildRequirement.RequirementMatcher matcher() {
        if ((lazyInitBitmap & 1L) == 0L) {
            synchronized (this) {
                if ((lazyInitBitmap & 1L) == 0L) {
                    matcher = Objects.requireNonNull(super.matcher(), "matcher");
                    lazyInitBitmap |= 1L;
                }
            }
        }
        return matcher;
    }

    public static BuildRequirement of(String asString) {
        return new BuildRequirementValue(asString);
    }
}
