package com.torronix.enterprise.build.model;

import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonProperty;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;

import org.immutables.value.Generated;

/**
 * Immutable implementation of {@link SelectionDebugInfo}.
 */
@ParametersAreNonnullByDefault
@CheckReturnValue
@Generated(from = "SelectionDebugInfo", generator = "Immutables")
@SuppressFBWarnings
@Immutable
public final class ImmutableSelectionDebugInfo implements SelectionDebugInfo {
  private final String requestId;
  private final String inferenceDataHash;
  private final Duration selectionDuration;
  private final List<String> modelFeatureNames;
  private final Map<ClassNameHash, ModelScore> selectionDebugData;
  private final SelectionInputs inputs;

  private ImmutableSelectionDebugInfo(String requestId, String inferenceDataHash, Duration selectionDuration,
                                      List<String> modelFeatureNames, Map<ClassNameHash, ModelScore> selectionDebugData, SelectionInputs inputs) {
    this.requestId = Objects.requireNonNull(requestId, "requestId");
    this.inferenceDataHash = Objects.requireNonNull(inferenceDataHash, "inferenceDataHash");
    this.selectionDuration = Objects.requireNonNull(selectionDuration, "selectionDuration");
    this.modelFeatureNames = Collections.unmodifiableList(new ArrayList<>(modelFeatureNames));
    this.selectionDebugData = Collections.unmodifiableMap(new LinkedHashMap<>(selectionDebugData));
    this.inputs = Objects.requireNonNull(inputs, "inputs");
  }

  @JsonProperty("requestId")
  @Override
  public String getRequestId() {
    return requestId;
  }

  @JsonProperty("inferenceDataHash")
  @Override
  public String getInferenceDataHash() {
    return inferenceDataHash;
  }

  @JsonProperty("selectionDuration")
  @Override
  public Duration getSelectionDuration() {
    return selectionDuration;
  }

  @JsonProperty("modelFeatureNames")
  @Override
  public List<String> getModelFeatureNames() {
    return modelFeatureNames;
  }

  @JsonProperty("selectionDebugData")
  @Override
  public Map<ClassNameHash, ModelScore> getSelectionDebugData() {
    return selectionDebugData;
  }

  @JsonProperty("inputs")
  @Override
  public SelectionInputs getInputs() {
    return inputs;
  }

  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    if (!(another instanceof ImmutableSelectionDebugInfo)) return false;
    ImmutableSelectionDebugInfo that = (ImmutableSelectionDebugInfo) another;
    return requestId.equals(that.requestId)
        && inferenceDataHash.equals(that.inferenceDataHash)
        && selectionDuration.equals(that.selectionDuration)
        && modelFeatureNames.equals(that.modelFeatureNames)
        && selectionDebugData.equals(that.selectionDebugData)
        && inputs.equals(that.inputs);
  }

  @Override
  public int hashCode() {
    return Objects.hash(requestId, inferenceDataHash, selectionDuration, modelFeatureNames, selectionDebugData, inputs);
  }

  @Override
  public String toString() {
    return "SelectionDebugInfo{requestId=" + requestId
        + ", inferenceDataHash=" + inferenceDataHash
        + ", selectionDuration=" + selectionDuration
        + ", modelFeatureNames=" + modelFeatureNames
        + ", selectionDebugData=" + selectionDebugData
        + ", inputs=" + inputs
        + "}";
  }

  /**
   * Construct a new immutable {@code SelectionDebugInfo} instance; also the JSON creator.
   */
  @JsonCreator
  public static SelectionDebugInfo of(
      @JsonProperty("requestId") String requestId,
      @JsonProperty("inferenceDataHash") String inferenceDataHash,
      @JsonProperty("selectionDuration") Duration selectionDuration,
      @JsonProperty("modelFeatureNames") List<String> modelFeatureNames,
      @JsonProperty("selectionDebugData") Map<ClassNameHash, ModelScore> selectionDebugData,
      @JsonProperty("inputs") SelectionInputs inputs) {
    return new ImmutableSelectionDebugInfo(requestId, inferenceDataHash, selectionDuration, modelFeatureNames, selectionDebugData, inputs);
  }
}
