package com.torronix.enterprise.build.model;

import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonProperty;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

import org.immutables.value.Generated;

@SuppressFBWarnings
@Immutable
@Generated(from = "TestClassAndTime", generator = "Immutables")
@CheckReturnValue
@ParametersAreNonnullByDefault
public final class ImmutableTestClassAndTime implements TestDuration {
    private final ClassNameHash classNameHash;
    private final Duration duration;

    private ImmutableTestClassAndTime() {
        this.classNameHash = null;
        this.duration = null;
    }

    private ImmutableTestClassAndTime(ClassNameHash classNameHash, Duration duration) {
        this.classNameHash = Objects.requireNonNull(classNameHash, "classNameHash");
        this.duration = duration;
    }

    private ImmutableTestClassAndTime(Builder builder) {
        this.classNameHash = builder.classNameHash;
        this.duration = builder.duration;
    }

    /**
     * @return The value of the {@code classNameHash} attribute
     */
    @Override
    @JsonProperty("classNameHash")
    public ClassNameHash getClassNameHash() {
        return classNameHash;
    }

    /**
     * @return The value of the {@code duration} attribute
     */
    @Override
    @JsonProperty("duration")
    public Duration getDuration() {
        return duration;
    }

    /**
     * This instance is equal to all instances of {@code ImmutableTestClassAndTime} that have equal attribute values.
     * @return {@code true} if {@code this} is equal to {@code another} instance
     */
    @Override
    public boolean equals(@Nullable Object another) {
        if (this == another) return true;
        return another instanceof ImmutableTestClassAndTime
            && equalTo(0, (ImmutableTestClassAndTime) another);
    }

    private boolean equalTo(int synthetic, ImmutableTestClassAndTime another) {
        return classNameHash.equals(another.classNameHash)
            && Objects.equals(duration, another.duration);
    }

    /**
     * Computes a hash code from attributes: {@code classNameHash}, {@code duration}.
     * @return hashCode value
     */
    @Override
    public int hashCode() {
        int h = 5381;
        h += (h << 5) + classNameHash.hashCode();
        h += (h << 5) + Objects.hashCode(duration);
        return h;
    }

    /**
     * Prints the immutable value {@code TestClassAndTime} with attribute values.
     * @return A string representation of the value
     */
    @Override
    public String toString() {
        return "TestClassAndTime{"
            + "classNameHash=" + classNameHash
            + ", duration=" + duration
            + "}";
    }

    /**
     * Utility type used to correctly read immutable object from JSON representation.
     */
    @Deprecated
    @JsonDeserialize
    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
    @Generated(from = "TestClassAndTime", generator = "Immutables")
    static final class Json implements TestDuration {
        @Nullable ClassNameHash classNameHash;
        @Nullable Duration duration;

        @JsonProperty("classNameHash")
        public void setClassNameHash(ClassNameHash classNameHash) {
            this.classNameHash = classNameHash;
        }

        @JsonProperty("duration")
        public void setDuration(Duration duration) {
            this.duration = duration;
        }

        @Override
        public ClassNameHash getClassNameHash() { throw new UnsupportedOperationException(); }

        @Override
        public Duration getDuration() { throw new UnsupportedOperationException(); }
    }

    @Deprecated
    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    static ImmutableTestClassAndTime fromJson(Json json) {
        Builder builder = ImmutableTestClassAndTime.builder();
        if (json.classNameHash != null) {
            builder.classNameHash(json.classNameHash);
        }
        if (json.duration != null) {
            builder.duration(json.duration);
        }
        return (ImmutableTestClassAndTime) builder.build();
    }

    /**
     * Construct a new immutable {@code TestClassAndTime} instance.
     * @param classNameHash The value for the {@code classNameHash} attribute
     * @param duration The value for the {@code duration} attribute
     * @return An instance of TestDuration
     */
    public static TestDuration of(ClassNameHash classNameHash, Duration duration) {
        return new ImmutableTestClassAndTime(classNameHash, duration);
    }

    /**
     * Creates a builder for {@link ImmutableTestClassAndTime ImmutableTestClassAndTime}.
     * <pre>
     * ImmutableTestClassAndTime.builder()
     *    .classNameHash(com.torronix.enterprise.build.model.ClassNameHash) // required {@link TestDuration#getClassNameHash() classNameHash}
     *    .duration(java.time.Duration | null) // nullable {@link TestDuration#getDuration() duration}
     *    .build();
     * </pre>
     * @return A new ImmutableTestClassAndTime builder
     */
    public static ImmutableTestClassAndTime.Builder builder() {
        return new ImmutableTestClassAndTime.Builder();
    }

    /**
     * Builds instances of type {@link ImmutableTestClassAndTime ImmutableTestClassAndTime}.
     * Initialize attributes and then invoke the {@link #build()} method to create an
     * immutable instance.
     * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
     * but instead used immediately to create instances.</em>
     */
    @Generated(from = "TestClassAndTime", generator = "Immutables")
    @NotThreadSafe
    public static final class Builder {
        private static final long INIT_BIT_CLASS_NAME_HASH = 0x1L;
        private long initBits = 0x1L;

        private @Nullable ClassNameHash classNameHash;
        private @Nullable Duration duration;

        private Builder() {
        }

        /**
         * Fill a builder with attribute values from the provided {@code TestDuration} instance.
         * Regular attribute values will be replaced with those from the given instance.
         * Absent optional values will not replace present values.
         * @param instance The instance from which to copy values
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder from(TestDuration instance) {
            Objects.requireNonNull(instance, "instance");
            classNameHash(instance.getClassNameHash());
            Duration durationValue = instance.getDuration();
            if (durationValue != null) {
                duration(durationValue);
            }
            return this;
        }

        /**
         * Initializes the value for the {@link TestDuration#getClassNameHash() classNameHash} attribute.
         * @param classNameHash The value for classNameHash 
         * @return {@code this} builder for use in a chained invocation
         */
        @JsonProperty("classNameHash")
        public final Builder classNameHash(ClassNameHash classNameHash) {
            this.classNameHash = Objects.requireNonNull(classNameHash, "classNameHash");
            initBits &= ~INIT_BIT_CLASS_NAME_HASH;
            return this;
        }

        /**
         * Initializes the value for the {@link TestDuration#getDuration() duration} attribute.
         * @param duration The value for duration (can be {@code null})
         * @return {@code this} builder for use in a chained invocation
         */
        @JsonProperty("duration")
        public final Builder duration(Duration duration) {
            this.duration = duration;
            return this;
        }

        /**
         * Builds a new {@link ImmutableTestClassAndTime ImmutableTestClassAndTime}.
         * @return An immutable instance of TestClassAndTime
         * @throws java.lang.IllegalStateException if any required attributes are missing
         */
        public TestDuration build() {
            if (initBits != 0) {
                throw new IllegalStateException(formatRequiredAttributesMessage());
            }
            return new ImmutableTestClassAndTime(this);
        }

        private String formatRequiredAttributesMessage() {
            List<String> attributes = new ArrayList<>();
            if ((initBits & INIT_BIT_CLASS_NAME_HASH) != 0) attributes.add("classNameHash");
            return "Cannot build TestClassAndTime, some of required attributes are not set " + attributes;
        }
    }
}
