package com.torronix.enterprise.testdistribution.broker.protocol.rejection;

import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonProperty;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.Objects;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;

import org.immutables.value.Generated;

@ParametersAreNonnullByDefault
@Generated(from = "BuildRejection", generator = "Immutables")
@SuppressFBWarnings
@Immutable
final class ImmutableBuildRejection
        implements BuildRejection {
    private final String message;

    private ImmutableBuildRejection() {
        this.message = null;
    }

    private ImmutableBuildRejection(String message) {
        this.message = Objects.requireNonNull(message, "message");
    }

    /**
     * @return The value of the {@code message} attribute
     */
    @JsonProperty("message")
    @Override
    public String getMessage() {
        return message;
    }

    /**
     * This instance is equal to all instances of {@code ImmutableBuildRejection} that have equal attribute values.
     * @return {@code true} if {@code this} is equal to {@code another} instance
     */
    @Override
    public boolean equals(@Nullable Object another) {
        if (this == another) return true;
        return another instanceof ImmutableBuildRejection
                && equalTo(0, (ImmutableBuildRejection) another);
    }

    private boolean equalTo(int synthetic, ImmutableBuildRejection another) {
        return message.equals(another.message);
    }

    /**
     * Computes a hash code from attributes: {@code message}.
     * @return hashCode value
     */
    @Override
    public int hashCode() {
        int h = 5381;
        h += (h << 5) + message.hashCode();
        return h;
    }

    /**
     * Prints the immutable value {@code BuildRejection} with attribute values.
     * @return A string representation of the value
     */
    @Override
    public String toString() {
        return "BuildRejection{"
                + "message=" + message
                + "}";
    }

    /**
     * Utility type used to correctly read immutable object from JSON representation.
     * @deprecated Do not use this type directly, it exists only for the <em>Jackson</em>-binding infrastructure
     */
    @Deprecated
    @JsonDeserialize
    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
    @Generated(from = "BuildRejection", generator = "Immutables")
    static final class JsonBuildRejection
            implements BuildRejection {
        @Nullable String message;

        JsonBuildRejection() {
        }

        @JsonProperty("message")
        public void setMessage(String message) {
            this.message = message;
        }

        @Override
        public String getMessage() { throw new UnsupportedOperationException(); }
    }

    /**
     * @param json A JSON-bindable data structure
     * @return An immutable value type
     * @deprecated Do not use this method directly, it exists only for the <em>Jackson</em>-binding infrastructure
     */
    @Deprecated
    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    static ImmutableBuildRejection fromJson(JsonBuildRejection json) {
        return (ImmutableBuildRejection) of(json.message);
    }

    /**
     * Constructs a new immutable {@link BuildRejection} instance.
     * @param message The value for the {@code message} attribute
     * @return An immutable BuildRejection instance
     */
    public static BuildRejection of(String message) {
        return new ImmutableBuildRejection(message);
    }
}
