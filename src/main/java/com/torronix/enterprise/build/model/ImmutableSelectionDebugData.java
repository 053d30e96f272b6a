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
@Generated(from = "SelectionDebugData", generator = "Immutables")
@CheckReturnValue
@ParametersAreNonnullByDefault
public final class ImmutableSelectionDebugData implements ModelScore {
    private final float relevanceScore;
    private final float[] modelFeatures;

    private ImmutableSelectionDebugData() {
        this.relevanceScore = 0.0f;
        this.modelFeatures = null;
    }

    private ImmutableSelectionDebugData(float relevanceScore, float[] modelFeatures) {
        this.relevanceScore = relevanceScore;
        this.modelFeatures = modelFeatures.clone();
    }

    private ImmutableSelectionDebugData(Builder builder) {
        this.relevanceScore = builder.relevanceScore;
        this.modelFeatures = builder.modelFeatures != null
            ? builder.modelFeatures
            : ModelScore.super.getModelFeatures().clone();
    }

    /**
     * @return The value of the {@code relevanceScore} attribute
     */
    @Override
    @JsonProperty("relevanceScore")
    public float getRelevanceScore() {
        return relevanceScore;
    }

    /**
     * @return A cloned {@code float[]} array
     */
    @Override
    @JsonProperty("modelFeatures")
    public float[] getModelFeatures() {
        return modelFeatures.clone();
    }

    /**
     * This instance is equal to all instances of {@code ImmutableSelectionDebugData} that have equal attribute values.
     * @return {@code true} if {@code this} is equal to {@code another} instance
     */
    @Override
    public boolean equals(@Nullable Object another) {
        if (this == another) return true;
        return another instanceof ImmutableSelectionDebugData
            && equalTo(0, (ImmutableSelectionDebugData) another);
    }

    private boolean equalTo(int synthetic, ImmutableSelectionDebugData another) {
        return Float.floatToIntBits(relevanceScore) == Float.floatToIntBits(another.relevanceScore)
            && Arrays.equals(modelFeatures, another.modelFeatures);
    }

    /**
     * Computes a hash code from attributes: {@code relevanceScore}, {@code modelFeatures}.
     * @return hashCode value
     */
    @Override
    public int hashCode() {
        int h = 5381;
        h += (h << 5) + Float.hashCode(relevanceScore);
        h += (h << 5) + Arrays.hashCode(modelFeatures);
        return h;
    }

    /**
     * Prints the immutable value {@code SelectionDebugData} with attribute values.
     * @return A string representation of the value
     */
    @Override
    public String toString() {
        return "SelectionDebugData{"
            + "relevanceScore=" + relevanceScore
            + ", modelFeatures=" + Arrays.toString(modelFeatures)
            + "}";
    }

    /**
     * Utility type used to correctly read immutable object from JSON representation.
     */
    @Deprecated
    @JsonDeserialize
    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
    @Generated(from = "SelectionDebugData", generator = "Immutables")
    static final class Json implements ModelScore {
        float relevanceScore;
        boolean relevanceScoreIsSet;
        @Nullable float[] modelFeatures;

        @JsonProperty("relevanceScore")
        public void setRelevanceScore(float relevanceScore) {
            this.relevanceScore = relevanceScore;
            this.relevanceScoreIsSet = true;
        }

        @JsonProperty("modelFeatures")
        public void setModelFeatures(float[] modelFeatures) {
            this.modelFeatures = modelFeatures;
        }

        @Override
        public float getRelevanceScore() { throw new UnsupportedOperationException(); }

        @Override
        public float[] getModelFeatures() { throw new UnsupportedOperationException(); }
    }

    @Deprecated
    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    static ImmutableSelectionDebugData fromJson(Json json) {
        Builder builder = ImmutableSelectionDebugData.builder();
        if (json.relevanceScoreIsSet) {
            builder.relevanceScore(json.relevanceScore);
        }
        if (json.modelFeatures != null) {
            builder.modelFeatures(json.modelFeatures);
        }
        return (ImmutableSelectionDebugData) builder.build();
    }

    /**
     * Construct a new immutable {@code SelectionDebugData} instance.
     * @param relevanceScore The value for the {@code relevanceScore} attribute
     * @param modelFeatures The value for the {@code modelFeatures} attribute
     * @return An instance of ModelScore
     */
    public static ModelScore of(float relevanceScore, float[] modelFeatures) {
        return new ImmutableSelectionDebugData(relevanceScore, modelFeatures);
    }

    /**
     * Creates a builder for {@link ImmutableSelectionDebugData ImmutableSelectionDebugData}.
     * <pre>
     * ImmutableSelectionDebugData.builder()
     *    .relevanceScore(float) // required {@link ModelScore#getRelevanceScore() relevanceScore}
     *    .modelFeatures(float[]) // optional {@link ModelScore#getModelFeatures() modelFeatures}
     *    .build();
     * </pre>
     * @return A new ImmutableSelectionDebugData builder
     */
    public static ImmutableSelectionDebugData.Builder builder() {
        return new ImmutableSelectionDebugData.Builder();
    }

    /**
     * Builds instances of type {@link ImmutableSelectionDebugData ImmutableSelectionDebugData}.
     * Initialize attributes and then invoke the {@link #build()} method to create an
     * immutable instance.
     * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
     * but instead used immediately to create instances.</em>
     */
    @Generated(from = "SelectionDebugData", generator = "Immutables")
    @NotThreadSafe
    public static final class Builder {
        private static final long INIT_BIT_RELEVANCE_SCORE = 0x1L;
        private long initBits = 0x1L;

        private float relevanceScore;
        private @Nullable float[] modelFeatures;

        private Builder() {
        }

        /**
         * Fill a builder with attribute values from the provided {@code ModelScore} instance.
         * @param instance The instance from which to copy values
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder from(ModelScore instance) {
            Objects.requireNonNull(instance, "instance");
            relevanceScore(instance.getRelevanceScore());
            modelFeatures(instance.getModelFeatures());
            return this;
        }

        /**
         * Initializes the value for the {@link ModelScore#getRelevanceScore() relevanceScore} attribute.
         * @param relevanceScore The value for relevanceScore 
         * @return {@code this} builder for use in a chained invocation
         */
        @JsonProperty("relevanceScore")
        public final Builder relevanceScore(float relevanceScore) {
            this.relevanceScore = relevanceScore;
            initBits &= ~INIT_BIT_RELEVANCE_SCORE;
            return this;
        }

        /**
         * Initializes the value for the {@link ModelScore#getModelFeatures() modelFeatures} attribute.
         * @param modelFeatures The elements of the array are copied to a protective copy.
         * @return {@code this} builder for use in a chained invocation
         */
        @JsonProperty("modelFeatures")
        public final Builder modelFeatures(float... modelFeatures) {
            this.modelFeatures = modelFeatures.clone();
            return this;
        }

        /**
         * Builds a new {@link ImmutableSelectionDebugData ImmutableSelectionDebugData}.
         * @return An immutable instance of SelectionDebugData
         * @throws java.lang.IllegalStateException if any required attributes are missing
         */
        public ModelScore build() {
            if (initBits != 0) {
                throw new IllegalStateException(formatRequiredAttributesMessage());
            }
            return new ImmutableSelectionDebugData(this);
        }

        private String formatRequiredAttributesMessage() {
            List<String> attributes = new ArrayList<>();
            if ((initBits & INIT_BIT_RELEVANCE_SCORE) != 0) attributes.add("relevanceScore");
            return "Cannot build SelectionDebugData, some of required attributes are not set " + attributes;
        }
    }
}
