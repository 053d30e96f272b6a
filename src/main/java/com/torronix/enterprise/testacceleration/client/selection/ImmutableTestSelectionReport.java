package com.torronix.enterprise.testacceleration.client.selection;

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

/**
 * Immutable implementation of {@link TestSelectionReport}.
 * <p>
 * Use the builder to create immutable instances:
 * {@code ImmutableTestSelectionReport.builder()}.
 */
@Generated(from = "TestSelectionReport", generator = "Immutables")
@ParametersAreNonnullByDefault
@Immutable
@CheckReturnValue
@SuppressFBWarnings
final class ImmutableTestSelectionReport
    implements TestSelectionReport {
  private final String requestId;
  private final String inferenceDataHash;
  private final Duration selectionDuration;
  private final Duration savings;
  private final PredictionSummary predictionSummary;
  private final CapturedChanges inputChanges;
  private final PredictiveTestSelectionService.SelectionMode selectionMode;
  private final PredictiveTestSelectionService.SelectionProfile selectionProfile;
  private ImmutableTestSelectionReport() {
    this.requestId = null;
    this.inferenceDataHash = null;
    this.selectionDuration = null;
    this.savings = null;
    this.predictionSummary = null;
    this.inputChanges = null;
    this.selectionMode = null;
    this.selectionProfile = null;
  }
  private ImmutableTestSelectionReport(
      ImmutableTestSelectionReport original,
      String requestId,
      String inferenceDataHash,
      Duration selectionDuration,
      Duration savings,
      PredictionSummary predictionSummary,
      CapturedChanges inputChanges,
      PredictiveTestSelectionService.SelectionMode selectionMode,
      PredictiveTestSelectionService.SelectionProfile selectionProfile) {
    this.requestId = requestId;
    this.inferenceDataHash = inferenceDataHash;
    this.selectionDuration = selectionDuration;
    this.savings = savings;
    this.predictionSummary = predictionSummary;
    this.inputChanges = inputChanges;
    this.selectionMode = selectionMode;
    this.selectionProfile = selectionProfile;
  }
  /**
   * @return The value of the {@code requestId} attribute
   */
  @JsonProperty("requestId")
  @Override
  public String getRequestId() {
    return requestId;
  }
  /**
   * @return The value of the {@code inferenceDataHash} attribute
   */
  @JsonProperty("inferenceDataHash")
  @Override
  public String getInferenceDataHash() {
    return inferenceDataHash;
  }
  /**
   * @return The value of the {@code selectionDuration} attribute
   */
  @JsonProperty("selectionDuration")
  @Override
  public Duration getSelectionDuration() {
    return selectionDuration;
  }
  /**
   * @return The value of the {@code savings} attribute
   */
  @JsonProperty("savings")
  @Override
  public Duration getSavings() {
    return savings;
  }
  /**
   * @return The value of the {@code predictionSummary} attribute
   */
  @JsonProperty("predictionSummary")
  @Override
  public PredictionSummary getPredictionSummary() {
    return predictionSummary;
  }
  /**
   * @return The value of the {@code inputChanges} attribute
   */
  @JsonProperty("inputChanges")
  @Override
  public CapturedChanges getInputChanges() {
    return inputChanges;
  }
  /**
   * @return The value of the {@code selectionMode} attribute
   */
  @JsonProperty("selectionMode")
  @Override
  public PredictiveTestSelectionService.SelectionMode getSelectionMode() {
    return selectionMode;
  }
  /**
   * @return The value of the {@code selectionProfile} attribute
   */
  @JsonProperty("selectionProfile")
  @Override
  public PredictiveTestSelectionService.SelectionProfile getSelectionProfile() {
    return selectionProfile;
  }
  /**
   * This instance is equal to all instances of {@code ImmutableTestSelectionReport} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableTestSelectionReport
        && fieldsEqual(0, (ImmutableTestSelectionReport) another);
  }
  private boolean fieldsEqual(int ignored, ImmutableTestSelectionReport another) {
    return requestId.equals(another.requestId)
        && inferenceDataHash.equals(another.inferenceDataHash)
        && selectionDuration.equals(another.selectionDuration)
        && savings.equals(another.savings)
        && predictionSummary.equals(another.predictionSummary)
        && inputChanges.equals(another.inputChanges)
        && selectionMode.equals(another.selectionMode)
        && Objects.equals(selectionProfile, another.selectionProfile);
  }
  /**
   * Computes a hash code from attributes: {@code requestId}, {@code inferenceDataHash}, {@code selectionDuration}, {@code savings}, {@code predictionSummary}, {@code inputChanges}, {@code selectionMode}, {@code selectionProfile}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + requestId.hashCode();
    h += (h << 5) + inferenceDataHash.hashCode();
    h += (h << 5) + selectionDuration.hashCode();
    h += (h << 5) + savings.hashCode();
    h += (h << 5) + predictionSummary.hashCode();
    h += (h << 5) + inputChanges.hashCode();
    h += (h << 5) + selectionMode.hashCode();
    h += (h << 5) + Objects.hashCode(selectionProfile);
    return h;
  }
  /**
   * Prints the immutable value {@code TestSelectionReport} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "TestSelectionReport{"
        + "requestId=" + requestId
        + ", inferenceDataHash=" + inferenceDataHash
        + ", selectionDuration=" + selectionDuration
        + ", savings=" + savings
        + ", predictionSummary=" + predictionSummary
        + ", inputChanges=" + inputChanges
        + ", selectionMode=" + selectionMode
        + ", selectionProfile=" + selectionProfile
        + "}";
  }
  /**
   * Mutable holder that Jackson binds JSON properties to before the immutable value is built.
   */
  @Deprecated
  @JsonDeserialize
  @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
  @Generated(from = "TestSelectionReport", generator = "Immutables")
  static final class Json
      implements TestSelectionReport {
    @Nullable String requestId;
    @Nullable String inferenceDataHash;
    @Nullable Duration selectionDuration;
    @Nullable Duration savings;
    @Nullable PredictionSummary predictionSummary;
    @Nullable CapturedChanges inputChanges;
    @Nullable PredictiveTestSelectionService.SelectionMode selectionMode;
    @Nullable PredictiveTestSelectionService.SelectionProfile selectionProfile;
    @JsonProperty("requestId")
    public void setRequestId(String requestId) {
      this.requestId = requestId;
    }
    @JsonProperty("inferenceDataHash")
    public void setInferenceDataHash(String inferenceDataHash) {
      this.inferenceDataHash = inferenceDataHash;
    }
    @JsonProperty("selectionDuration")
    public void setSelectionDuration(Duration selectionDuration) {
      this.selectionDuration = selectionDuration;
    }
    @JsonProperty("savings")
    public void setSavings(Duration savings) {
      this.savings = savings;
    }
    @JsonProperty("predictionSummary")
    public void setPredictionSummary(PredictionSummary predictionSummary) {
      this.predictionSummary = predictionSummary;
    }
    @JsonProperty("inputChanges")
    public void setInputChanges(CapturedChanges inputChanges) {
      this.inputChanges = inputChanges;
    }
    @JsonProperty("selectionMode")
    public void setSelectionMode(PredictiveTestSelectionService.SelectionMode selectionMode) {
      this.selectionMode = selectionMode;
    }
    @JsonProperty("selectionProfile")
    public void setSelectionProfile(PredictiveTestSelectionService.SelectionProfile selectionProfile) {
      this.selectionProfile = selectionProfile;
    }
    @Override
    public String getRequestId() { throw new UnsupportedOperationException(); }
    @Override
    public String getInferenceDataHash() { throw new UnsupportedOperationException(); }
    @Override
    public Duration getSelectionDuration() { throw new UnsupportedOperationException(); }
    @Override
    public Duration getSavings() { throw new UnsupportedOperationException(); }
    @Override
    public PredictionSummary getPredictionSummary() { throw new UnsupportedOperationException(); }
    @Override
    public CapturedChanges getInputChanges() { throw new UnsupportedOperationException(); }
    @Override
    public PredictiveTestSelectionService.SelectionMode getSelectionMode() { throw new UnsupportedOperationException(); }
    @Override
    public PredictiveTestSelectionService.SelectionProfile getSelectionProfile() { throw new UnsupportedOperationException(); }
  }
  /**
   * @param json A JSON-bindable data structure
   * @return An immutable value type
   * @deprecated Do not use this method directly, it exists only for the <em>Jackson</em>-binding infrastructure
   */
  @Deprecated
  @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
  static ImmutableTestSelectionReport fromJson(Json json) {
    Builder builder = ImmutableTestSelectionReport.builder();
    if (json.requestId != null) {
      builder.requestId(json.requestId);
    }
    if (json.inferenceDataHash != null) {
      builder.inferenceDataHash(json.inferenceDataHash);
    }
    if (json.selectionDuration != null) {
      builder.selectionDuration(json.selectionDuration);
    }
    if (json.savings != null) {
      builder.savings(json.savings);
    }
    if (json.predictionSummary != null) {
      builder.predictionSummary(json.predictionSummary);
    }
    if (json.inputChanges != null) {
      builder.inputChanges(json.inputChanges);
    }
    if (json.selectionMode != null) {
      builder.selectionMode(json.selectionMode);
    }
    if (json.selectionProfile != null) {
      builder.selectionProfile(json.selectionProfile);
    }
    return (ImmutableTestSelectionReport) builder.build();
  }
  /**
   * Creates a builder for {@link ImmutableTestSelectionReport ImmutableTestSelectionReport}.
   * <pre>
   * ImmutableTestSelectionReport.builder()
   *    .requestId(String) // required {@link TestSelectionReport#getRequestId() requestId}
   *    .inferenceDataHash(String) // required {@link TestSelectionReport#getInferenceDataHash() inferenceDataHash}
   *    .selectionDuration(java.time.Duration) // required {@link TestSelectionReport#getSelectionDuration() selectionDuration}
   *    .savings(java.time.Duration) // required {@link TestSelectionReport#getSavings() savings}
   *    .predictionSummary(com.torronix.enterprise.testacceleration.client.selection.TestSelectionReport.PredictionSummary) // required {@link TestSelectionReport#getPredictionSummary() predictionSummary}
   *    .inputChanges(com.torronix.enterprise.testacceleration.client.selection.CapturedChanges) // required {@link TestSelectionReport#getInputChanges() inputChanges}
   *    .selectionMode(com.torronix.enterprise.testacceleration.client.selection.PredictiveTestSelectionService.SelectionMode) // required {@link TestSelectionReport#getSelectionMode() selectionMode}
   *    .selectionProfile(com.torronix.enterprise.testacceleration.client.selection.PredictiveTestSelectionService.SelectionProfile) // optional {@link TestSelectionReport#getSelectionProfile() selectionProfile}
   *    .build();
   * </pre>
   * @return A new ImmutableTestSelectionReport builder
   */
  public static Builder builder() {
    return new Builder();
  }
  /**
   * Builds instances of type {@link ImmutableTestSelectionReport ImmutableTestSelectionReport}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @Generated(from = "TestSelectionReport", generator = "Immutables")
  @NotThreadSafe
  public static final class Builder {
    private static final long INIT_BIT_REQUEST_ID = 0x1L;
    private static final long INIT_BIT_INFERENCE_DATA_HASH = 0x2L;
    private static final long INIT_BIT_SELECTION_DURATION = 0x4L;
    private static final long INIT_BIT_SAVINGS = 0x8L;
    private static final long INIT_BIT_PREDICTION_SUMMARY = 0x10L;
    private static final long INIT_BIT_INPUT_CHANGES = 0x20L;
    private static final long INIT_BIT_SELECTION_MODE = 0x40L;
    private long initBits = 0x7fL;
    private @Nullable String requestId;
    private @Nullable String inferenceDataHash;
    private @Nullable Duration selectionDuration;
    private @Nullable Duration savings;
    private @Nullable PredictionSummary predictionSummary;
    private @Nullable CapturedChanges inputChanges;
    private @Nullable PredictiveTestSelectionService.SelectionMode selectionMode;
    private @Nullable PredictiveTestSelectionService.SelectionProfile selectionProfile;
    private Builder() {
    }
    /**
     * Builds a new {@link ImmutableTestSelectionReport ImmutableTestSelectionReport}.
     * @return An immutable instance of TestSelectionReport
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public TestSelectionReport build() {
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return new ImmutableTestSelectionReport(null, requestId, inferenceDataHash, selectionDuration, savings, predictionSummary, inputChanges, selectionMode, selectionProfile);
    }
    /**
     * @param requestId The value for the {@code requestId} attribute
     * @return {@code this} builder for chained invocation
     */
    @JsonProperty("requestId")
    public final Builder requestId(String requestId) {
      this.requestId = Objects.requireNonNull(requestId, "requestId");
      initBits &= ~INIT_BIT_REQUEST_ID;
      return this;
    }
    /**
     * @param inferenceDataHash The value for the {@code inferenceDataHash} attribute
     * @return {@code this} builder for chained invocation
     */
    @JsonProperty("inferenceDataHash")
    public final Builder inferenceDataHash(String inferenceDataHash) {
      this.inferenceDataHash = Objects.requireNonNull(inferenceDataHash, "inferenceDataHash");
      initBits &= ~INIT_BIT_INFERENCE_DATA_HASH;
      return this;
    }
    /**
     * @param selectionDuration The value for the {@code selectionDuration} attribute
     * @return {@code this} builder for chained invocation
     */
    @JsonProperty("selectionDuration")
    public final Builder selectionDuration(Duration selectionDuration) {
      this.selectionDuration = Objects.requireNonNull(selectionDuration, "selectionDuration");
      initBits &= ~INIT_BIT_SELECTION_DURATION;
      return this;
    }
    /**
     * @param savings The value for the {@code savings} attribute
     * @return {@code this} builder for chained invocation
     */
    @JsonProperty("savings")
    public final Builder savings(Duration savings) {
      this.savings = Objects.requireNonNull(savings, "savings");
      initBits &= ~INIT_BIT_SAVINGS;
      return this;
    }
    /**
     * @param predictionSummary The value for the {@code predictionSummary} attribute
     * @return {@code this} builder for chained invocation
     */
    @JsonProperty("predictionSummary")
    public final Builder predictionSummary(PredictionSummary predictionSummary) {
      this.predictionSummary = Objects.requireNonNull(predictionSummary, "predictionSummary");
      initBits &= ~INIT_BIT_PREDICTION_SUMMARY;
      return this;
    }
    /**
     * @param inputChanges The value for the {@code inputChanges} attribute
     * @return {@code this} builder for chained invocation
     */
    @JsonProperty("inputChanges")
    public final Builder inputChanges(CapturedChanges inputChanges) {
      this.inputChanges = Objects.requireNonNull(inputChanges, "inputChanges");
      initBits &= ~INIT_BIT_INPUT_CHANGES;
      return this;
    }
    /**
     * Initializes the value for the {@link TestSelectionReport#getSelectionMode() selectionMode} attribute.
     * @param selectionMode The value for selectionMode 
     * @return {@code this} builder for chained invocation
     */
    @JsonProperty("selectionMode")
    public final Builder selectionMode(PredictiveTestSelectionService.SelectionMode selectionMode) {
      this.selectionMode = Objects.requireNonNull(selectionMode, "selectionMode");
      initBits &= ~INIT_BIT_SELECTION_MODE;
      return this;
    }
    /**
     * Initializes the value for the {@link TestSelectionReport#getSelectionProfile() selectionProfile} attribute.
     * @param selectionProfile The value for selectionProfile 
     * @return {@code this} builder for chained invocation
     */
    @JsonProperty("selectionProfile")
    public final Builder selectionProfile(PredictiveTestSelectionService.SelectionProfile selectionProfile) {
      this.selectionProfile = selectionProfile;
      return this;
    }
    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<>();
      if ((initBits & INIT_BIT_REQUEST_ID) != 0) attributes.add("requestId");
      if ((initBits & INIT_BIT_INFERENCE_DATA_HASH) != 0) attributes.add("inferenceDataHash");
      if ((initBits & INIT_BIT_SELECTION_DURATION) != 0) attributes.add("selectionDuration");
      if ((initBits & INIT_BIT_SAVINGS) != 0) attributes.add("savings");
      if ((initBits & INIT_BIT_PREDICTION_SUMMARY) != 0) attributes.add("predictionSummary");
      if ((initBits & INIT_BIT_INPUT_CHANGES) != 0) attributes.add("inputChanges");
      if ((initBits & INIT_BIT_SELECTION_MODE) != 0) attributes.add("selectionMode");
      return "Cannot build TestSelectionReport, some of required attributes are not set " + attributes;
    }
  }
}
