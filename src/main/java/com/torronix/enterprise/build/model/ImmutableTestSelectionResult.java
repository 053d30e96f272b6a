package com.torronix.enterprise.build.model;

import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonProperty;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

import org.immutables.value.Generated;

/**
 * Immutable implementation of {@link TestSelectionResult}; maps and lists default to empty, the profile may be null.
 */
@ParametersAreNonnullByDefault
@CheckReturnValue
@Generated(from = "TestSelectionResult", generator = "Immutables")
@SuppressFBWarnings
@Immutable
public final class ImmutableTestSelectionResult implements TestSelectionResult {
  private final SelectionResultType resultType;
  private final Map<SelectedTestId, Set<TestDuration>> selectedTests;
  private final Map<NotSelectedTestId, Set<TestDuration>> notSelectedTests;
  private final Map<SelectedTestId, String> selectionReasonDescriptions;
  private final Map<NotSelectedTestId, String> nonSelectionReasonDescriptions;
  private final @Nullable SelectionProfile selectionProfile;
  private final List<List<BuildId>> buildIdsForCoverage;

  private ImmutableTestSelectionResult(Builder builder) {
    this.resultType = builder.resultType;
    this.selectedTests = Collections.unmodifiableMap(new LinkedHashMap<>(builder.selectedTests));
    this.notSelectedTests = Collections.unmodifiableMap(new LinkedHashMap<>(builder.notSelectedTests));
    this.selectionReasonDescriptions = Collections.unmodifiableMap(new LinkedHashMap<>(builder.selectionReasonDescriptions));
    this.nonSelectionReasonDescriptions = Collections.unmodifiableMap(new LinkedHashMap<>(builder.nonSelectionReasonDescriptions));
    this.selectionProfile = builder.selectionProfile;
    this.buildIdsForCoverage = Collections.unmodifiableList(new ArrayList<>(builder.buildIdsForCoverage));
  }

  @JsonProperty("resultType")
  @Override
  public SelectionResultType getResultType() {
    return resultType;
  }

  @JsonProperty("selectedTests")
  @Override
  public Map<SelectedTestId, Set<TestDuration>> getSelectedTests() {
    return selectedTests;
  }

  @JsonProperty("notSelectedTests")
  @Override
  public Map<NotSelectedTestId, Set<TestDuration>> getNotSelectedTests() {
    return notSelectedTests;
  }

  @JsonProperty("selectionReasonDescriptions")
  @Override
  public Map<SelectedTestId, String> getSelectionReasonDescriptions() {
    return selectionReasonDescriptions;
  }

  @JsonProperty("nonSelectionReasonDescriptions")
  @Override
  public Map<NotSelectedTestId, String> getNonSelectionReasonDescriptions() {
    return nonSelectionReasonDescriptions;
  }

  @JsonProperty("selectionProfile")
  @Override
  public @Nullable SelectionProfile getSelectionProfile() {
    return selectionProfile;
  }

  @JsonProperty("buildIdsForCoverage")
  @Override
  public List<List<BuildId>> getBuildIdsForCoverage() {
    return buildIdsForCoverage;
  }

  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableTestSelectionResult
        && equalTo((ImmutableTestSelectionResult) another);
  }

  private boolean equalTo(ImmutableTestSelectionResult another) {
    return resultType.equals(another.resultType)
        && selectedTests.equals(another.selectedTests)
        && notSelectedTests.equals(another.notSelectedTests)
        && selectionReasonDescriptions.equals(another.selectionReasonDescriptions)
        && nonSelectionReasonDescriptions.equals(another.nonSelectionReasonDescriptions)
        && Objects.equals(selectionProfile, another.selectionProfile)
        && buildIdsForCoverage.equals(another.buildIdsForCoverage);
  }

  @Override
  public int hashCode() {
    return Objects.hash(resultType, selectedTests, notSelectedTests, selectionReasonDescriptions, nonSelectionReasonDescriptions, selectionProfile, buildIdsForCoverage);
  }

  @Override
  public String toString() {
    return "TestSelectionResult{resultType=" + resultType
        + ", selectedTests=" + selectedTests
        + ", notSelectedTests=" + notSelectedTests
        + ", selectionReasonDescriptions=" + selectionReasonDescriptions
        + ", nonSelectionReasonDescriptions=" + nonSelectionReasonDescriptions
        + ", selectionProfile=" + selectionProfile
        + ", buildIdsForCoverage=" + buildIdsForCoverage
        + "}";
  }

  @Deprecated
  @JsonCreator
  static ImmutableTestSelectionResult fromJson(
      @JsonProperty("resultType") SelectionResultType resultType,
      @JsonProperty("selectedTests") @Nullable Map<SelectedTestId, Set<TestDuration>> selectedTests,
      @JsonProperty("notSelectedTests") @Nullable Map<NotSelectedTestId, Set<TestDuration>> notSelectedTests,
      @JsonProperty("selectionReasonDescriptions") @Nullable Map<SelectedTestId, String> selectionReasonDescriptions,
      @JsonProperty("nonSelectionReasonDescriptions") @Nullable Map<NotSelectedTestId, String> nonSelectionReasonDescriptions,
      @JsonProperty("selectionProfile") @Nullable SelectionProfile selectionProfile,
      @JsonProperty("buildIdsForCoverage") @Nullable List<List<BuildId>> buildIdsForCoverage) {
    Builder builder = builder().resultType(resultType).selectionProfile(selectionProfile);
    if (selectedTests != null) builder.selectedTests(selectedTests);
    if (notSelectedTests != null) builder.notSelectedTests(notSelectedTests);
    if (selectionReasonDescriptions != null) builder.selectionReasonDescriptions(selectionReasonDescriptions);
    if (nonSelectionReasonDescriptions != null) builder.nonSelectionReasonDescriptions(nonSelectionReasonDescriptions);
    if (buildIdsForCoverage != null) builder.buildIdsForCoverage(buildIdsForCoverage);
    return builder.build();
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Builds instances of {@link ImmutableTestSelectionResult}; only the result type is required.
   */
  @Generated(from = "TestSelectionResult", generator = "Immutables")
  @NotThreadSafe
  public static final class Builder {
    private @Nullable SelectionResultType resultType;
    private Map<SelectedTestId, Set<TestDuration>> selectedTests = Collections.emptyMap();
    private Map<NotSelectedTestId, Set<TestDuration>> notSelectedTests = Collections.emptyMap();
    private Map<SelectedTestId, String> selectionReasonDescriptions = Collections.emptyMap();
    private Map<NotSelectedTestId, String> nonSelectionReasonDescriptions = Collections.emptyMap();
    private @Nullable SelectionProfile selectionProfile;
    private List<List<BuildId>> buildIdsForCoverage = Collections.emptyList();

    private Builder() {
    }

    public final Builder resultType(SelectionResultType resultType) {
      this.resultType = Objects.requireNonNull(resultType, "resultType");
      return this;
    }

    public final Builder selectedTests(Map<SelectedTestId, Set<TestDuration>> selectedTests) {
      this.selectedTests = Objects.requireNonNull(selectedTests, "selectedTests");
      return this;
    }

    public final Builder notSelectedTests(Map<NotSelectedTestId, Set<TestDuration>> notSelectedTests) {
      this.notSelectedTests = Objects.requireNonNull(notSelectedTests, "notSelectedTests");
      return this;
    }

    public final Builder selectionReasonDescriptions(Map<SelectedTestId, String> selectionReasonDescriptions) {
      this.selectionReasonDescriptions = Objects.requireNonNull(selectionReasonDescriptions, "selectionReasonDescriptions");
      return this;
    }

    public final Builder nonSelectionReasonDescriptions(Map<NotSelectedTestId, String> nonSelectionReasonDescriptions) {
      this.nonSelectionReasonDescriptions = Objects.requireNonNull(nonSelectionReasonDescriptions, "nonSelectionReasonDescriptions");
      return this;
    }

    public final Builder selectionProfile(@Nullable SelectionProfile selectionProfile) {
      this.selectionProfile = selectionProfile;
      return this;
    }

    public final Builder buildIdsForCoverage(List<List<BuildId>> buildIdsForCoverage) {
      this.buildIdsForCoverage = Objects.requireNonNull(buildIdsForCoverage, "buildIdsForCoverage");
      return this;
    }

    public ImmutableTestSelectionResult build() {
      if (resultType == null) {
        throw new IllegalStateException("Cannot build TestSelectionResult, some of required attributes are not set [resultType]");
      }
      return new ImmutableTestSelectionResult(this);
    }
  }
}
