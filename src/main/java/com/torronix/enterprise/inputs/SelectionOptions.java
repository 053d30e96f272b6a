package com.torronix.enterprise.inputs;

import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonProperty;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.Objects;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

import org.immutables.value.Generated;

@ParametersAreNonnullByDefault
@CheckReturnValue
@Generated(from = "SelectionOptions_1", generator = "Immutables")
@SuppressFBWarnings
@Immutable
public final class SelectionOptions implements SelectionOptions2 {
private final boolean alwaysSelectFlakyTests;

private SelectionOptions() {
    this.alwaysSelectFlakyTests = false;
}

private SelectionOptions(boolean alwaysSelectFlakyTests) {
    this.alwaysSelectFlakyTests = alwaysSelectFlakyTests;
}

private SelectionOptions(SelectionOptions.Builder builder) {
    this.alwaysSelectFlakyTests = builder.alwaysSelectFlakyTestsIsSet()
        ? builder.alwaysSelectFlakyTests
        : SelectionOptions2.super.getAlwaysSelectFlakyTests();
}

/**
 * Whether tests detected as flaky should always be selected.
 */
@Override
@JsonProperty("alwaysSelectFlakyTests")
public boolean getAlwaysSelectFlakyTests() {
  return alwaysSelectFlakyTests;
}

/**
 * This instance is equal to all instances of {@code SelectionOptions} that have equal attribute values.
 */
@Override
public boolean equals(@Nullable Object another) {
  if (this == another) return true;
  return another instanceof SelectionOptions
      && equalTo(0, (SelectionOptions) another);
}

private boolean equalTo(
    int synthetic,
    SelectionOptions another) {
  return alwaysSelectFlakyTests == another.alwaysSelectFlakyTests;
}

/**
 * Computes a hash code from attributes: {@code alwaysSelectFlakyTests}.
 */
@Override
public int hashCode() {
  int h = 5381;
  h += (h << 5) + Boolean.hashCode(alwaysSelectFlakyTests);
  return h;
}

/**
 * Prints the immutable value {@code SelectionOptions_1} with attribute values.
 */
@Override
public String toString() {
  return "SelectionOptions_1{"
      + "alwaysSelectFlakyTests=" + alwaysSelectFlakyTests
      + "}";
}

/**
 * @deprecated Do not use this type directly, it exists for Jackson serialization only
 */
@Deprecated
@JsonDeserialize
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
@Generated(from = "SelectionOptions_1", generator = "Immutables")
static final class Mutable implements SelectionOptions2 {
  boolean alwaysSelectFlakyTests;
  boolean alwaysSelectFlakyTestsIsSet;
  Mutable() {
  }
  @JsonProperty("alwaysSelectFlakyTests")
  public void setAlwaysSelectFlakyTests(boolean alwaysSelectFlakyTests) {
    this.alwaysSelectFlakyTests = alwaysSelectFlakyTests;
    this.alwaysSelectFlakyTestsIsSet = true;
  }
  @Override
  public boolean getAlwaysSelectFlakyTests() { throw new UnsupportedOperationException(); }
}

/**
 * @param json A JSON-bindable data structure
 * @return An immutable value type
 * @deprecated Do not use this method directly, it exists for Jackson serialization only
 */
@Deprecated
@JsonCreator(mode = JsonCreator.Mode.DELEGATING)
static SelectionOptions fromJson(Mutable json) {
  SelectionOptions.Builder builder = SelectionOptions.builder();
  if (json.alwaysSelectFlakyTestsIsSet) {
    builder.alwaysSelectFlakyTests(json.alwaysSelectFlakyTests);
  }
  return (SelectionOptions) builder.build();
}

/**
 * @param alwaysSelectFlakyTests whether tests detected as flaky are always selected
 * @return A new SelectionOptions instance
 */
public static SelectionOptions2 of(boolean alwaysSelectFlakyTests) {
  return new SelectionOptions(alwaysSelectFlakyTests);
}

/**
 * Creates a builder for {@link SelectionOptions SelectionOptions}.
 * <pre>
 * SelectionOptions2 options = SelectionOptions.builder()
 *    .alwaysSelectFlakyTests(boolean) // optional {@link SelectionOptions2#getAlwaysSelectFlakyTests() alwaysSelectFlakyTests}
 *    .build();
 * </pre>
 */
public static SelectionOptions.Builder builder() {
  return new SelectionOptions.Builder();
}

/**
 * Builds instances of type {@link SelectionOptions SelectionOptions}.
 * Initialize attributes and then invoke the {@link #build()} method to create an
 * immutable instance.
 * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
 * but instead used immediately to create instances.</em>
 */
@Generated(from = "SelectionOptions_1", generator = "Immutables")
@NotThreadSafe
public static final class Builder {
  private static final long OPT_BIT_ALWAYS_SELECT_FLAKY_TESTS = 0x1L;
  private long optBits;

  private boolean alwaysSelectFlakyTests;

  private Builder() {
  }

  /**
   * Fill a builder with attribute values from the provided {@code SelectionOptions2} instance.
   * Regular attribute values will be replaced with those from the given instance.
   * @param instance The instance from which to copy values
   * @return {@code this} builder for use in a chained invocation
   */
  public final SelectionOptions.Builder from(SelectionOptions2 instance) {
    Objects.requireNonNull(instance, "instance");
    alwaysSelectFlakyTests(instance.getAlwaysSelectFlakyTests());
    return this;
  }

  /**
   * Initializes the value for the {@link SelectionOptions2#getAlwaysSelectFlakyTests() alwaysSelectFlakyTests} attribute.
   * <p><em>If not set, this attribute will have a default value as returned by the initializer of {@link SelectionOptions2#getAlwaysSelectFlakyTests() alwaysSelectFlakyTests}.</em>
   * @param alwaysSelectFlakyTests The value for alwaysSelectFlakyTests 
   * @return {@code this} builder for use in a chained invocation
   */
  @JsonProperty("alwaysSelectFlakyTests")
  public final SelectionOptions.Builder alwaysSelectFlakyTests(boolean alwaysSelectFlakyTests) {
    this.alwaysSelectFlakyTests = alwaysSelectFlakyTests;
    optBits |= OPT_BIT_ALWAYS_SELECT_FLAKY_TESTS;
    return this;
  }

  /**
   * Builds a new {@link SelectionOptions SelectionOptions}.
   * @return An immutable instance of SelectionOptions
   */
  public SelectionOptions2 build() {
    return new SelectionOptions(this);
  }

  private boolean alwaysSelectFlakyTestsIsSet() {
    return (optBits & OPT_BIT_ALWAYS_SELECT_FLAKY_TESTS) != 0;
  }
}
}
