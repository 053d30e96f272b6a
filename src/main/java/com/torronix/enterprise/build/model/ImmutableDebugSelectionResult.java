package com.torronix.enterprise.build.model;

import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonProperty;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;

import org.immutables.value.Generated;

/**
 * Immutable implementation of {@link DebugSelectionResult}: a selection result plus its debug details.
 */
@ParametersAreNonnullByDefault
@CheckReturnValue
@Generated(from = "DebugSelectionResult", generator = "Immutables")
@SuppressFBWarnings
@Immutable
public final class ImmutableDebugSelectionResult implements DebugSelectionResult {
  private final TestSelectionResult result;
  private final @Nullable SelectionDebugInfo debugData;

  private ImmutableDebugSelectionResult(TestSelectionResult result, @Nullable SelectionDebugInfo debugData) {
    this.result = Objects.requireNonNull(result, "result");
    this.debugData = debugData;
  }

  @JsonProperty("resultType")
  @Override
  public SelectionResultType getResultType() {
    return result.getResultType();
  }

  @JsonProperty("selectedTests")
  @Override
  public Map<SelectedTestId, Set<TestDuration>> getSelectedTests() {
    return result.getSelectedTests();
  }

  @JsonProperty("notSelectedTests")
  @Override
  public Map<NotSelectedTestId, Set<TestDuration>> getNotSelectedTests() {
    return result.getNotSelectedTests();
  }

  @JsonProperty("selectionReasonDescriptions")
  @Override
  public Map<SelectedTestId, String> getSelectionReasonDescriptions() {
    return result.getSelectionReasonDescriptions();
  }

  @JsonProperty("nonSelectionReasonDescriptions")
  @Override
  public Map<NotSelectedTestId, String> getNonSelectionReasonDescriptions() {
    return result.getNonSelectionReasonDescriptions();
  }

  @JsonProperty("selectionProfile")
  @Override
  public @Nullable SelectionProfile getSelectionProfile() {
    return result.getSelectionProfile();
  }

  @JsonProperty("buildIdsForCoverage")
  @Override
  public List<List<BuildId>> getBuildIdsForCoverage() {
    return result.getBuildIdsForCoverage();
  }

  @JsonProperty("debugData")
  @Override
  public @Nullable SelectionDebugInfo getDebugData() {
    return debugData;
  }

  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableDebugSelectionResult
        && result.equals(((ImmutableDebugSelectionResult) another).result)
        && Objects.equals(debugData, ((ImmutableDebugSelectionResult) another).debugData);
  }

  @Override
  public int hashCode() {
    return Objects.hash(result, debugData);
  }

  @Override
  public String toString() {
    return "DebugSelectionResult{result=" + result + ", debugData=" + debugData + "}";
  }

  @Deprecated
  @JsonCreator
  static ImmutableDebugSelectionResult fromJson(
      @JsonProperty("resultType") SelectionResultType resultType,
      @JsonProperty("selectedTests") @Nullable Map<SelectedTestId, Set<TestDuration>> selectedTests,
      @JsonProperty("notSelectedTests") @Nullable Map<NotSelectedTestId, Set<TestDuration>> notSelectedTests,
      @JsonProperty("selectionReasonDescriptions") @Nullable Map<SelectedTestId, String> selectionReasonDescriptions,
      @JsonProperty("nonSelectionReasonDescriptions") @Nullable Map<NotSelectedTestId, String> nonSelectionReasonDescriptions,
      @JsonProperty("selectionProfile") @Nullable SelectionProfile selectionProfile,
      @JsonProperty("buildIdsForCoverage") @Nullable List<List<BuildId>> buildIdsForCoverage,
      @JsonProperty("debugData") @Nullable SelectionDebugInfo debugData) {
    return of(ImmutableTestSelectionResult.fromJson(resultType, selectedTests, notSelectedTests, selectionReasonDescriptions,
        nonSelectionReasonDescriptions, selectionProfile, buildIdsForCoverage), debugData);
  }

  public static ImmutableDebugSelectionResult of(TestSelectionResult result, @Nullable SelectionDebugInfo debugData) {
    return new ImmutableDebugSelectionResult(result, debugData);
  }
}
