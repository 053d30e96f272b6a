package com.torronix.enterprise.build.model;

import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonProperty;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.ArrayList;
import java.util.Arrays;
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
@Generated(from = "PartialCoverageData", generator = "Immutables")
@CheckReturnValue
@ParametersAreNonnullByDefault
public final class ImmutablePartialCoverageData implements BuildCoverage {
    private final BuildId buildId;
    private final byte[] coverageData;

    private ImmutablePartialCoverageData() {
        this.buildId = null;
        this.coverageData = null;
    }

    private ImmutablePartialCoverageData(BuildId buildId, byte[] coverageData) {
        this.buildId = Objects.requireNonNull(buildId, "buildId");
        this.coverageData = coverageData.clone();
    }

    private ImmutablePartialCoverageData(Builder builder) {
        this.buildId = builder.buildId;
        this.coverageData = builder.coverageData;
    }

    /**
     * @return The value of the {@code buildId} attribute
     */
    @Override
    @JsonProperty("buildId")
    public BuildId getBuildId() {
        return buildId;
    }

    /**
     * @return A cloned {@code byte[]} array
     */
    @Override
    @JsonProperty("coverageData")
    public byte[] getCoverageData() {
        return coverageData.clone();
    }

    /**
     * This instance is equal to all instances of {@code ImmutablePartialCoverageData} that have equal attribute values.
     * @return {@code true} if {@code this} is equal to {@code another} instance
     */
    @Override
    public boolean equals(@Nullable Object another) {
        if (this == another) return true;
        return another instanceof ImmutablePartialCoverageData
            && equalTo(0, (ImmutablePartialCoverageData) another);
    }

    private boolean equalTo(int synthetic, ImmutablePartialCoverageData another) {
        return buildId.equals(another.buildId)
            && Arrays.equals(coverageData, another.coverageData);
    }

    /**
     * Computes a hash code from attributes: {@code buildId}, {@code coverageData}.
     * @return hashCode value
     */
    @Override
    public int hashCode() {
        int h = 5381;
        h += (h << 5) + buildId.hashCode();
        h += (h << 5) + Arrays.hashCode(coverageData);
        return h;
    }

    /**
     * Prints the immutable value {@code PartialCoverageData} with attribute values.
     * @return A string representation of the value
     */
    @Override
    public String toString() {
        return "PartialCoverageData{"
            + "buildId=" + buildId
            + ", coverageData=" + Arrays.toString(coverageData)
            + "}";
    }

    /**
     * Utility type used to correctly read immutable object from JSON representation.
     */
    @Deprecated
    @JsonDeserialize
    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
    @Generated(from = "PartialCoverageData", generator = "Immutables")
    static final class Json implements BuildCoverage {
        @Nullable BuildId buildId;
        @Nullable byte[] coverageData;

        @JsonProperty("buildId")
        public void setBuildId(BuildId buildId) {
            this.buildId = buildId;
        }

        @JsonProperty("coverageData")
        public void setCoverageData(byte[] coverageData) {
            this.coverageData = coverageData;
        }

        @Override
        public BuildId getBuildId() { throw new UnsupportedOperationException(); }

        @Override
        public byte[] getCoverageData() { throw new UnsupportedOperationException(); }
    }

    @Deprecated
    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    static ImmutablePartialCoverageData fromJson(Json json) {
        Builder builder = ImmutablePartialCoverageData.builder();
        if (json.buildId != null) {
            builder.buildId(json.buildId);
        }
        if (json.coverageData != null) {
            builder.coverageData(json.coverageData);
        }
        return (ImmutablePartialCoverageData) builder.build();
    }

    /**
     * Construct a new immutable {@code PartialCoverageData} instance.
     * @param buildId The value for the {@code buildId} attribute
     * @param coverageData The value for the {@code coverageData} attribute
     * @return An immutable PartialCoverageData instance
     */
    public static BuildCoverage of(BuildId buildId, byte[] coverageData) {
        return new ImmutablePartialCoverageData(buildId, coverageData);
    }

    /**
     * Creates a builder for {@link ImmutablePartialCoverageData ImmutablePartialCoverageData}.
     * <pre>
     * ImmutablePartialCoverageData.builder()
     *    .buildId(com.torronix.enterprise.build.model.BuildId) // required {@link BuildCoverage#getBuildId() buildId}
     *    .coverageData(byte[]) // required {@link BuildCoverage#getCoverageData() coverageData}
     *    .build();
     * </pre>
     * @return A new ImmutablePartialCoverageData builder
     */
    public static ImmutablePartialCoverageData.Builder builder() {
        return new ImmutablePartialCoverageData.Builder();
    }

    /**
     * Builds instances of type {@link ImmutablePartialCoverageData ImmutablePartialCoverageData}.
     * Initialize attributes and then invoke the {@link #build()} method to create an
     * immutable instance.
     * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
     * but instead used immediately to create instances.</em>
     */
    @Generated(from = "PartialCoverageData", generator = "Immutables")
    @NotThreadSafe
    public static final class Builder {
        private static final long INIT_BIT_BUILD_ID = 0x1L;
        private static final long INIT_BIT_COVERAGE_DATA = 0x2L;
        private long initBits = 0x3L;

        private @Nullable BuildId buildId;
        private @Nullable byte[] coverageData;

        private Builder() {
        }

        /**
         * Fill a builder with attribute values from the provided {@code BuildCoverage} instance.
         * @param instance The instance from which to copy values
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder from(BuildCoverage instance) {
            Objects.requireNonNull(instance, "instance");
            buildId(instance.getBuildId());
            coverageData(instance.getCoverageData());
            return this;
        }

        /**
         * Initializes the value for the {@link BuildCoverage#getBuildId() buildId} attribute.
         * @param buildId The value for buildId 
         * @return {@code this} builder for use in a chained invocation
         */
        @JsonProperty("buildId")
        public final Builder buildId(BuildId buildId) {
            this.buildId = Objects.requireNonNull(buildId, "buildId");
            initBits &= ~INIT_BIT_BUILD_ID;
            return this;
        }

        /**
         * Initializes the value for the {@link BuildCoverage#getCoverageData() coverageData} attribute.
         * <p><em>If not set, this attribute must be specified explicitly.</em>
         * @param coverageData The elements of the array are copied to a protective copy.
         * @return {@code this} builder for use in a chained invocation
         */
        @JsonProperty("coverageData")
        public final Builder coverageData(byte... coverageData) {
            this.coverageData = coverageData.clone();
            initBits &= ~INIT_BIT_COVERAGE_DATA;
            return this;
        }

        /**
         * Builds a new {@link ImmutablePartialCoverageData ImmutablePartialCoverageData}.
         * @return An immutable instance of PartialCoverageData
         * @throws java.lang.IllegalStateException if any required attributes are missing
         */
        public BuildCoverage build() {
            if (initBits != 0) {
                throw new IllegalStateException(formatRequiredAttributesMessage());
            }
            return new ImmutablePartialCoverageData(this);
        }

        private String formatRequiredAttributesMessage() {
            List<String> attributes = new ArrayList<>();
            if ((initBits & INIT_BIT_BUILD_ID) != 0) attributes.add("buildId");
            if ((initBits & INIT_BIT_COVERAGE_DATA) != 0) attributes.add("coverageData");
            return "Cannot build PartialCoverageData, some of required attributes are not set " + attributes;
        }
    }
}
