package com.torronix.enterprise.testselection;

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

import com.torronix.enterprise.build.model.SelectionProfile;

@ParametersAreNonnullByDefault
@CheckReturnValue
@Generated(from = "SelectionOptions_2", generator = "Immutables")
@SuppressFBWarnings
@Immutable
public final class ImmutableSelectionOptions implements SelectionOptions {
private final boolean alwaysSelectFlakyTests;
private final Mode mode;
private final @Nullable SelectionProfile selectionProfile;
private final boolean codeCoverageRequired;

private ImmutableSelectionOptions() {
    this.alwaysSelectFlakyTests = false;
    this.mode = null;
    this.selectionProfile = null;
    this.codeCoverageRequired = false;
}

private ImmutableSelectionOptions(boolean alwaysSelectFlakyTests, Mode mode, @Nullable SelectionProfile selectionProfile, boolean codeCoverageRequired) {
    this.alwaysSelectFlakyTests = alwaysSelectFlakyTests;
    this.mode = Objects.requireNonNull(mode, "mode");
    this.selectionProfile = selectionProfile;
    this.codeCoverageRequired = codeCoverageRequired;
}

private ImmutableSelectionOptions(ImmutableSelectionOptions.Builder builder) {
    this.alwaysSelectFlakyTests = builder.alwaysSelectFlakyTestsIsSet()
        ? builder.alwaysSelectFlakyTests
        : SelectionOptions.super.getAlwaysSelectFlakyTests();
    this.mode = builder.mode != null ? builder.mode : SelectionOptions.super.getMode();
    this.selectionProfile = builder.selectionProfile;
    this.codeCoverageRequired = builder.codeCoverageRequired;
}

/**
 * Whether tests detected as flaky should always be selected.
 */
@Override
@JsonProperty("alwaysSelectFlakyTests")
public boolean getAlwaysSelectFlakyTests() {
  return alwaysSelectFlakyTests;
}

@Override
@JsonProperty("mode")
public Mode getMode() {
  return mode;
}

@Override
@JsonProperty("selectionProfile")
public @Nullable SelectionProfile getSelectionProfile() {
  return selectionProfile;
}

@Override
@JsonProperty("codeCoverageRequired")
public boolean getCodeCoverageRequired() {
  return codeCoverageRequired;
}

/**
 * This instance is equal to all instances of {@code ImmutableSelectionOptions} that have equal attribute values.
 */
@Override
public boolean equals(@Nullable Object another) {
  if (this == another) return true;
  return another instanceof ImmutableSelectionOptions
      && equalTo(0, (ImmutableSelectionOptions) another);
}

private boolean equalTo(
    int synthetic,
    ImmutableSelectionOptions another) {
  return alwaysSelectFlakyTests == another.alwaysSelectFlakyTests
      && mode == another.mode
      && selectionProfile == another.selectionProfile
      && codeCoverageRequired == another.codeCoverageRequired;
}

/**
 * Computes a hash code from attributes: {@code alwaysSelectFlakyTests}, {@code mode}, {@code selectionProfile}, {@code codeCoverageRequired}.
 */
@Override
public int hashCode() {
  int h = 5381;
  h += (h << 5) + Boolean.hashCode(alwaysSelectFlakyTests);
  h += (h << 5) + mode.hashCode();
  h += (h << 5) + Objects.hashCode(selectionProfile);
  h += (h << 5) + Boolean.hashCode(codeCoverageRequired);
  return h;
}

/**
 * Prints the immutable value {@code SelectionOptions_2} with attribute values.
 */
@Override
public String toString() {
  return "SelectionOptions_2{"
      + "alwaysSelectFlakyTests=" + alwaysSelectFlakyTests
      + ", mode=" + mode
      + ", selectionProfile=" + selectionProfile
      + ", codeCoverageRequired=" + codeCoverageRequired
      + "}";
}

/**
 * @deprecated Do not use this type directly, it exists for Jackson serialization only
 */
@Deprecated
@JsonDeserialize
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
@Generated(from = "SelectionOptions_2", generator = "Immutables")
static final class Mutable implements SelectionOptions {
  boolean alwaysSelectFlakyTests;
  boolean alwaysSelectFlakyTestsIsSet;
  @Nullable Mode mode;
  @Nullable SelectionProfile selectionProfile;
  boolean codeCoverageRequired;
  Mutable() {
  }
  @JsonProperty("alwaysSelectFlakyTests")
  public void setAlwaysSelectFlakyTests(boolean alwaysSelectFlakyTests) {
    this.alwaysSelectFlakyTests = alwaysSelectFlakyTests;
    this.alwaysSelectFlakyTestsIsSet = true;
  }
  @JsonProperty("mode")
  public void setMode(Mode mode) {
    this.mode = mode;
  }
  @JsonProperty("selectionProfile")
  public void setSelectionProfile(@Nullable SelectionProfile selectionProfile) {
    this.selectionProfile = selectionProfile;
  }
  @JsonProperty("codeCoverageRequired")
  public void setCodeCoverageRequired(boolean codeCoverageRequired) {
    this.codeCoverageRequired = codeCoverageRequired;
  }
  @Override
  public boolean getAlwaysSelectFlakyTests() { throw new UnsupportedOperationException(); }
  @Override
  public Mode getMode() { throw new UnsupportedOperationException(); }
  @Override
  public SelectionProfile getSelectionProfile() { throw new UnsupportedOperationException(); }
  @Override
  public boolean getCodeCoverageRequired() { throw new UnsupportedOperationException(); }
}

/**
 * @param json A JSON-bindable data structure
 * @return An immutable value type
 * @deprecated Do not use this method directly, it exists for Jackson serialization only
 */
@Deprecated
@JsonCreator(mode = JsonCreator.Mode.DELEGATING)
static ImmutableSelectionOptions fromJson(Mutable json) {
  ImmutableSelectionOptions.Builder builder = ImmutableSelectionOptions.builder();
  if (json.alwaysSelectFlakyTestsIsSet) {
    builder.alwaysSelectFlakyTests(json.alwaysSelectFlakyTests);
  }
  if (json.mode != null) {
    builder.mode(json.mode);
  }
  builder.selectionProfile(json.selectionProfile);
  builder.codeCoverageRequired(json.codeCoverageRequired);
  return (ImmutableSelectionOptions) builder.build();
}

/**
 * @param alwaysSelectFlakyTests whether tests detected as flaky are always selected
 * @param mode which tests the server answers with
 * @param selectionProfile the selection profile, or null for the server's choice
 * @param codeCoverageRequired whether partial coverage is to be returned
 * @return A new ImmutableSelectionOptions instance
 */
public static SelectionOptions of(boolean alwaysSelectFlakyTests, Mode mode, @Nullable SelectionProfile selectionProfile, boolean codeCoverageRequired) {
  return new ImmutableSelectionOptions(alwaysSelectFlakyTests, mode, selectionProfile, codeCoverageRequired);
}

/**
 * Creates a builder for {@link ImmutableSelectionOptions ImmutableSelectionOptions}.
 * <pre>
 * SelectionOptions options = ImmutableSelectionOptions.builder()
 *    .alwaysSelectFlakyTests(boolean) // optional {@link SelectionOptions#getAlwaysSelectFlakyTests() alwaysSelectFlakyTests}
 *    .build();
 * </pre>
 */
public static ImmutableSelectionOptions.Builder builder() {
  return new ImmutableSelectionOptions.Builder();
}

/**
 * Builds instances of type {@link ImmutableSelectionOptions ImmutableSelectionOptions}.
 * Initialize attributes and then invoke the {@link #build()} method to create an
 * immutable instance.
 * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
 * but instead used immediately to create instances.</em>
 */
@Generated(from = "SelectionOptions_2", generator = "Immutables")
@NotThreadSafe
public static final class Builder {
  private static final long OPT_BIT_ALWAYS_SELECT_FLAKY_TESTS = 0x1L;
  private long optBits;

  private boolean alwaysSelectFlakyTests;
  private @Nullable Mode mode;
  private @Nullable SelectionProfile selectionProfile;
  private boolean codeCoverageRequired;

  private Builder() {
  }

  /**
   * Fill a builder with attribute values from the provided {@code SelectionOptions} instance.
   * Regular attribute values will be replaced with those from the given instance.
   * @param instance The instance from which to copy values
   * @return {@code this} builder for use in a chained invocation
   */
  public final ImmutableSelectionOptions.Builder from(SelectionOptions instance) {
    Objects.requireNonNull(instance, "instance");
    alwaysSelectFlakyTests(instance.getAlwaysSelectFlakyTests());
    mode(instance.getMode());
    selectionProfile(instance.getSelectionProfile());
    codeCoverageRequired(instance.getCodeCoverageRequired());
    return this;
  }

  /**
   * Initializes the value for the {@link SelectionOptions#getAlwaysSelectFlakyTests() alwaysSelectFlakyTests} attribute.
   * <p><em>If not set, this attribute will have a default value as returned by the initializer of {@link SelectionOptions#getAlwaysSelectFlakyTests() alwaysSelectFlakyTests}.</em>
   * @param alwaysSelectFlakyTests The value for alwaysSelectFlakyTests 
   * @return {@code this} builder for use in a chained invocation
   */
  @JsonProperty("alwaysSelectFlakyTests")
  public final ImmutableSelectionOptions.Builder alwaysSelectFlakyTests(boolean alwaysSelectFlakyTests) {
    this.alwaysSelectFlakyTests = alwaysSelectFlakyTests;
    optBits |= OPT_BIT_ALWAYS_SELECT_FLAKY_TESTS;
    return this;
  }

  public final ImmutableSelectionOptions.Builder mode(Mode mode) {
    this.mode = Objects.requireNonNull(mode, "mode");
    return this;
  }

  public final ImmutableSelectionOptions.Builder selectionProfile(@Nullable SelectionProfile selectionProfile) {
    this.selectionProfile = selectionProfile;
    return this;
  }

  public final ImmutableSelectionOptions.Builder codeCoverageRequired(boolean codeCoverageRequired) {
    this.codeCoverageRequired = codeCoverageRequired;
    return this;
  }

  /**
   * Builds a new {@link ImmutableSelectionOptions ImmutableSelectionOptions}.
   * @return An immutable instance of ImmutableSelectionOptions
   */
  public SelectionOptions build() {
    return new ImmutableSelectionOptions(this);
  }

  private boolean alwaysSelectFlakyTestsIsSet() {
    return (optBits & OPT_BIT_ALWAYS_SELECT_FLAKY_TESTS) != 0;
  }
}
}
