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
@Generated(from = "AuthRejection", generator = "Immutables")
@SuppressFBWarnings
@Immutable
final class ImmutableUserRejection
        implements UserRejection {
    private final String reason;
    private final String message;

    private ImmutableUserRejection() {
        this.reason = null;
        this.message = null;
    }

    private ImmutableUserRejection(String reason, String message) {
        this.reason = Objects.requireNonNull(reason, "reason");
        this.message = message;
    }

    /**
     * @return The value of the {@code reason} attribute
     */
    @JsonProperty("reason")
    @Override
    public String getReason() {
        return reason;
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
     * This instance is equal to all instances of {@code ImmutableUserRejection} that have equal attribute values.
     * @return {@code true} if {@code this} is equal to {@code another} instance
     */
    @Override
    public boolean equals(@Nullable Object another) {
        if (this == another) return true;
        return another instanceof ImmutableUserRejection
                && equalTo(0, (ImmutableUserRejection) another);
    }

    private boolean equalTo(int synthetic, ImmutableUserRejection another) {
        return reason.equals(another.reason)
                && Objects.equals(message, another.message);
    }

    /**
     * Computes a hash code from attributes: {@code reason}, {@code message}.
     * @return hashCode value
     */
    @Override
    public int hashCode() {
        int h = 5381;
        h += (h << 5) + reason.hashCode();
        h += (h << 5) + Objects.hashCode(message);
        return h;
    }

    /**
     * Prints the immutable value {@code AuthRejection} with attribute values.
     * @return A string representation of the value
     */
    @Override
    public String toString() {
        return "AuthRejection{"
                + "reason=" + reason
                + ", message=" + message
                + "}";
    }

    /**
     * Utility type used to correctly read immutable object from JSON representation.
     * @deprecated Do not use this type directly, it exists only for the <em>Jackson</em>-binding infrastructure
     */
    @Deprecated
    @JsonDeserialize
    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
    @Generated(from = "AuthRejection", generator = "Immutables")
    static final class JsonUserRejection
            implements UserRejection {
        @Nullable String reason;
        @Nullable String message;

        JsonUserRejection() {
        }

        @JsonProperty("reason")
        public void setReason(String reason) {
            this.reason = reason;
        }

        @JsonProperty("message")
        public void setMessage(String message) {
            this.message = message;
        }

        @Override
        public String getReason() { throw new UnsupportedOperationException(); }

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
    static ImmutableUserRejection fromJson(JsonUserRejection json) {
        return (ImmutableUserRejection) of(json.reason, json.message);
    }

    /**
     * Constructs a new immutable {@link UserRejection} instance.
     * @param reason The value for the {@code reason} attribute
     * @param message The value for the {@code message} attribute
     * @return An immutable AuthRejection instance
     */
    public static UserRejection of(String reason, String message) {
        return new ImmutableUserRejection(reason, message);
    }
}
