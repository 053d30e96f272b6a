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

@ParametersAreNonnullByDefault
@CheckReturnValue
@Generated(from = "TestSelectionReport.SelectionSummary", generator = "Immutables")
@SuppressFBWarnings
@Immutable
final class SelectionSummary implements TestSelectionReport.SelectionSummary {
  private final String reason;
  private final List<TestSelectionReport.TestClassSummary> testClasses;

  private SelectionSummary() {
    this.reason = null;
    this.testClasses = null;
  }

  private SelectionSummary(String reason, Iterable<? extends TestSelectionReport.TestClassSummary> testClasses) {
    this.reason = Objects.requireNonNull(reason, "reason");
    this.testClasses = createUnmodifiableList(false, copyOf(testClasses, true, false));
  }

  @JsonProperty("reason")
  @Override
  public String getReason() {
    return reason;
  }

  @JsonProperty("testClasses")
  @Override
  public List<TestSelectionReport.TestClassSummary> getTestClasses() {
    return testClasses;
  }

  /**
   * This instance is equal to all instances of {@code SelectionSummary} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof SelectionSummary
        && fieldsEqual(0, (SelectionSummary) another);
  }

  private boolean fieldsEqual(int __, SelectionSummary another) {
    return reason.equals(another.reason)
        && testClasses.equals(another.testClasses);
  }

  /**
   * Computes a hash code from attributes: {@code reason}, {@code testClasses}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    int __ = h;
    __ += (__ << 5) + reason.hashCode();
    __ += (__ << 5) + testClasses.hashCode();
    return __;
  }

  /**
   * Prints the immutable value {@code SelectionSummary} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "SelectionSummary{"
        + "reason=" + reason
        + ", testClasses=" + testClasses
        + "}";
  }

  /**
   * Construct a new immutable {@code SelectionSummary} instance.
   * @param reason The value for the {@code reason} attribute
   * @param testClasses The value for the {@code testClasses} attribute
   * @return An immutable SelectionSummary instance
   */
  public static TestSelectionReport.SelectionSummary of(String reason, List<TestSelectionReport.TestClassSummary> testClasses) {
    return of(reason, (Iterable<? extends TestSelectionReport.TestClassSummary>) testClasses);
  }

  /**
   * Construct a new immutable {@code SelectionSummary} instance.
   * @param reason The value for the {@code reason} attribute
   * @param testClasses The value for the {@code testClasses} attribute
   * @return An immutable SelectionSummary instance
   */
  public static TestSelectionReport.SelectionSummary of(String reason, Iterable<? extends TestSelectionReport.TestClassSummary> testClasses) {
    return new SelectionSummary(reason, testClasses);
  }

  /**
   * Utility type used to correctly read immutable object from JSON representation.
   * @deprecated Do not use this type directly, it exists only for the <em>Jackson</em>-binding infrastructure
   */
  @Generated(from = "TestSelectionReport.SelectionSummary", generator = "Immutables")
  @Deprecated
  @JsonDeserialize
  @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
  static final class Json implements TestSelectionReport.SelectionSummary {
    @Nullable
    String reason;
    @Nullable
    List<TestSelectionReport.TestClassSummary> testClasses = Collections.emptyList();
    @JsonProperty("reason")
    public void setReason(String reason) {
      this.reason = reason;
    }
    @JsonProperty("testClasses")
    public void setTestClasses(List<TestSelectionReport.TestClassSummary> testClasses) {
      this.testClasses = testClasses;
    }
    public String getReason() { throw new UnsupportedOperationException(); }
    public List<TestSelectionReport.TestClassSummary> getTestClasses() { throw new UnsupportedOperationException(); }
  }

  /**
   * @param json A JSON-bindable data structure
   * @return An immutable value type
   * @deprecated Do not use this method directly, it exists only for the <em>Jackson</em>-binding infrastructure
   */
  @Deprecated
  @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
  static SelectionSummary fromJson(Json json) {
    return (SelectionSummary) of(json.reason, json.testClasses);
  }

  private static <T> List<T> createUnmodifiableList(boolean clone, List<T> list) {
    switch(list.size()) {
    case 0: return Collections.emptyList();
    case 1: return Collections.singletonList(list.get(0));
    default:
      if (clone) {
        return Collections.unmodifiableList(new ArrayList<>(list));
      } else {
        if (list instanceof ArrayList<?>) {
          ((ArrayList<?>) list).trimToSize();
        }
        return Collections.unmodifiableList(list);
      }
    }
  }

  private static <T> List<T> copyOf(Iterable<? extends T> iterable, boolean checkNulls, boolean skipNulls) {
    ArrayList<T> list;
    if (iterable instanceof Collection<?>) {
      if (((Collection<?>) iterable).size() == 0) {
        return Collections.emptyList();
      }
      list = new ArrayList<>();
    } else {
      list = new ArrayList<>();
    }
    for (T element : iterable) {
      if (skipNulls && element == null) continue;
      if (checkNulls) Objects.requireNonNull(element, "element");
      list.add(element);
    }
    return list;
  }
}
