package com.torronix.enterprise.testacceleration.client.selection;

import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonProperty;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;

import org.immutables.value.Generated;

@Generated(from = "TestSelectionReport.PredictionSummary", generator = "Immutables")
@SuppressFBWarnings
@ParametersAreNonnullByDefault
@CheckReturnValue
@Immutable
final class PredictionSummary implements TestSelectionReport.PredictionSummary {
  private final List<TestSelectionReport.SelectionSummary> selectedTests;
  private final List<TestSelectionReport.SelectionSummary> nonSelectedTests;

  private PredictionSummary() {
    this.selectedTests = null;
    this.nonSelectedTests = null;
  }

  private PredictionSummary(
      Iterable<? extends TestSelectionReport.SelectionSummary> selectedTests,
      Iterable<? extends TestSelectionReport.SelectionSummary> nonSelectedTests) {
    this.selectedTests = unmodifiableCopy(false, copyToList(selectedTests, true, false));
    this.nonSelectedTests = unmodifiableCopy(false, copyToList(nonSelectedTests, true, false));
  }

  @JsonProperty("selectedTests")
  @Override
  public List<TestSelectionReport.SelectionSummary> getSelectedTests() {
    return selectedTests;
  }

  @JsonProperty("nonSelectedTests")
  @Override
  public List<TestSelectionReport.SelectionSummary> getNonSelectedTests() {
    return nonSelectedTests;
  }

  /**
   * This instance is equal to all instances of {@code PredictionSummary} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof PredictionSummary
        && equalTo(0, (PredictionSummary) another);
  }

  private boolean equalTo(int synthetic, PredictionSummary another) {
    return selectedTests.equals(another.selectedTests)
        && nonSelectedTests.equals(another.nonSelectedTests);
  }

  /**
   * Returns a hash code value for this object.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + selectedTests.hashCode();
    h += (h << 5) + nonSelectedTests.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code PredictionSummary} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "PredictionSummary{"
        + "selectedTests=" + selectedTests
        + ", nonSelectedTests=" + nonSelectedTests
        + "}";
  }

  @Deprecated
  @JsonDeserialize
  @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
  @Generated(from = "TestSelectionReport.PredictionSummary", generator = "Immutables")
  static final class PredictionSummaryJson implements TestSelectionReport.PredictionSummary {
    @Nullable List<TestSelectionReport.SelectionSummary> selectedTests = Collections.emptyList();
    @Nullable List<TestSelectionReport.SelectionSummary> nonSelectedTests = Collections.emptyList();
    @JsonProperty("selectedTests")
    public void setSelectedTests(List<TestSelectionReport.SelectionSummary> selectedTests) {
      this.selectedTests = selectedTests;
    }
    @JsonProperty("nonSelectedTests")
    public void setNonSelectedTests(List<TestSelectionReport.SelectionSummary> nonSelectedTests) {
      this.nonSelectedTests = nonSelectedTests;
    }
    public List<TestSelectionReport.SelectionSummary> getSelectedTests() { throw new UnsupportedOperationException(); }
    public List<TestSelectionReport.SelectionSummary> getNonSelectedTests() { throw new UnsupportedOperationException(); }
  }

  @Deprecated
  @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
  static PredictionSummary fromJson(PredictionSummaryJson json) {
    return (PredictionSummary) PredictionSummary.createFromLists(json.selectedTests, json.nonSelectedTests);
  }

  /**
   * Construct a new immutable {@code PredictionSummary} instance.
   * @param selectedTests The value for the {@code selectedTests} attribute
   * @param nonSelectedTests The value for the {@code nonSelectedTests} attribute
   * @return An immutable PredictionSummary instance
   */
  public static TestSelectionReport.PredictionSummary createFromLists(List<TestSelectionReport.SelectionSummary> selectedTests, List<TestSelectionReport.SelectionSummary> nonSelectedTests) {
    return PredictionSummary.create(selectedTests, nonSelectedTests);
  }

  /**
   * Construct a new immutable {@code PredictionSummary} instance.
   * @param selectedTests The value for the {@code selectedTests} attribute
   * @param nonSelectedTests The value for the {@code nonSelectedTests} attribute
   * @return An immutable PredictionSummary instance
   */
  public static TestSelectionReport.PredictionSummary create(Iterable<? extends TestSelectionReport.SelectionSummary> selectedTests, Iterable<? extends TestSelectionReport.SelectionSummary> nonSelectedTests) {
    return new PredictionSummary(selectedTests, nonSelectedTests);
  }

  /**
   * Copies the elements of the iterable into a list, rejecting or skipping null elements as requested.
   */
  private static <T> List<T> copyToList(Iterable<? extends T> iterable, boolean checkNulls, boolean skipNulls) {
    List<T> result;
    if (iterable instanceof Collection<?>) {
      if (((Collection<?>) iterable).isEmpty()) {
        return Collections.emptyList();
      }
      result = new ArrayList<>();
    } else {
      result = new ArrayList<>();
    }

    for (T element : iterable) {
      if (skipNulls && element == null) continue;
      if (checkNulls) {
        Objects.requireNonNull(element, "element");
      }
      result.add(element);
    }
    return result;
  }

  /**
   * Wraps the list as unmodifiable, copying it first when {@code clone} is set.
   */
  private static <T> List<T> unmodifiableCopy(boolean clone, List<T> list) {
    switch (list.size()) {
    case 0:
      return Collections.emptyList();
    case 1:
      return Collections.singletonList(list.get(0));
    default:
      if (clone) {
        return Collections.unmodifiableList(new ArrayList<>(list));
      }
      if (list instanceof ArrayList<?>) {
        // Trim excess capacity before wrapping
        ((ArrayList<?>) list).trimToSize();
      }
      return Collections.unmodifiableList(list);
    }
  }
}
