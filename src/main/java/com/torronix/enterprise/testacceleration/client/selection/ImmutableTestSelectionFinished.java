package com.torronix.enterprise.testacceleration.client.selection;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;

import org.immutables.value.Generated;

/**
 * Immutable implementation of {@link TestSelectionFinished}.
 * <p>
 * Use the static factory method to create immutable instances:
 * {@code ImmutableTestSelectionFinished.create()}.
 */
@Generated(from = "TestSelectionFinished", generator = "Immutables")
@ParametersAreNonnullByDefault
@Immutable
@CheckReturnValue
@SuppressFBWarnings
final class ImmutableTestSelectionFinished
        implements TestSelectionFinished {
  private final Instant instant;
  private final TestSelection result;
  private final PredictiveTestSelectionService.SelectionMode selectionMode;
  private final ConfigurationFailure failureType;
  private final Throwable failure;
  private final List<String> warnings;
  private final boolean isDebugMode;
  private final @Nullable PredictiveTestSelectionService.SelectionProfile selectionProfile;
  private ImmutableTestSelectionFinished() {
    this.instant = null;
    this.result = null;
    this.selectionMode = null;
    this.failureType = null;
    this.failure = null;
    this.warnings = null;
    this.isDebugMode = false;
    this.selectionProfile = null;
  }
  private ImmutableTestSelectionFinished(
      Instant instant,
      TestSelection result,
      PredictiveTestSelectionService.SelectionMode selectionMode,
      ConfigurationFailure failureType,
      Throwable failure,
      Iterable<String> warnings,
      boolean isDebugMode,
      Optional<? extends PredictiveTestSelectionService.SelectionProfile> selectionProfile) {
    this.instant = Objects.requireNonNull(instant, "instant");
    this.result = result;
    this.selectionMode = Objects.requireNonNull(selectionMode, "selectionMode");
    this.failureType = failureType;
    this.failure = failure;
    this.warnings = toUnmodifiableList(false, copyToList(warnings, true, false));
    this.isDebugMode = isDebugMode;
    this.selectionProfile = selectionProfile.orElse(null);
  }
  /**
   * @return The value of the {@code instant} attribute
   */
  @Override
  public Instant instant() {
    return instant;
  }
  /**
   * @return The value of the {@code result} attribute
   */
  @Override
  public TestSelection result() {
    return result;
  }
  /**
   * @return The value of the {@code selectionMode} attribute
   */
  @Override
  public PredictiveTestSelectionService.SelectionMode selectionMode() {
    return selectionMode;
  }
  /**
   * @return The value of the {@code failureType} attribute
   */
  @Override
  public ConfigurationFailure failureType() {
    return failureType;
  }
  /**
   * @return The value of the {@code failure} attribute
   */
  @Override
  public Throwable failure() {
    return failure;
  }
  /**
   * @return The value of the {@code warnings} attribute
   */
  @Override
  public List<String> warnings() {
    return warnings;
  }
  /**
   * @return The value of the {@code isDebugMode} attribute
   */
  @Override
  public boolean isDebugMode() {
    return isDebugMode;
  }
  /**
   * @return The value of the {@code selectionProfile} attribute
   */
  @Override
  public Optional<PredictiveTestSelectionService.SelectionProfile> selectionProfile() {
    return Optional.ofNullable(selectionProfile);
  }
  /**
   * This instance is equal to all instances of {@code ImmutableTestSelectionFinished} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableTestSelectionFinished
        && fieldsEqual(0, (ImmutableTestSelectionFinished) another);
  }
  private boolean fieldsEqual(int ignored, ImmutableTestSelectionFinished another) {
    return instant.equals(another.instant)
        && Objects.equals(result, another.result)
        && selectionMode.equals(another.selectionMode)
        && Objects.equals(failureType, another.failureType)
        && Objects.equals(failure, another.failure)
        && warnings.equals(another.warnings)
        && isDebugMode == another.isDebugMode
        && Objects.equals(selectionProfile, another.selectionProfile);
  }
  /**
   * Computes a hash code from attributes: {@code instant}, {@code result}, {@code selectionMode}, {@code failureType}, {@code failure}, {@code warnings}, {@code isDebugMode}, {@code selectionProfile}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + instant.hashCode();
    h += (h << 5) + Objects.hashCode(result);
    h += (h << 5) + selectionMode.hashCode();
    h += (h << 5) + Objects.hashCode(failureType);
    h += (h << 5) + Objects.hashCode(failure);
    h += (h << 5) + warnings.hashCode();
    h += (h << 5) + Boolean.hashCode(isDebugMode);
    h += (h << 5) + Objects.hashCode(selectionProfile);
    return h;
  }
  /**
   * Prints the immutable value {@code TestSelectionFinished} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder("TestSelectionFinished{");
    builder.append("instant=").append(instant);
    if (result != null) {
      builder.append(", ");
      builder.append("result=").append(result);
    }
    builder.append(", ");
    builder.append("selectionMode=").append(selectionMode);
    if (failureType != null) {
      builder.append(", ");
      builder.append("failureType=").append(failureType);
    }
    if (failure != null) {
      builder.append(", ");
      builder.append("failure=").append(failure);
    }
    builder.append(", ");
    builder.append("warnings=").append(warnings);
    builder.append(", ");
    builder.append("isDebugMode=").append(isDebugMode);
    if (selectionProfile != null) {
      builder.append(", ");
      builder.append("selectionProfile=").append(selectionProfile);
    }
    return builder.append("}").toString();
  }
  /**
   * Construct a new immutable {@code TestSelectionFinished} instance.
   * @param instant The value for the {@code instant} attribute
   * @param result The value for the {@code result} attribute
   * @param selectionMode The value for the {@code selectionMode} attribute
   * @param failureType The value for the {@code failureType} attribute
   * @param failure The value for the {@code failure} attribute
   * @param warnings The value for the {@code warnings} attribute
   * @param isDebugMode The value for the {@code isDebugMode} attribute
   * @param selectionProfile The value for the {@code selectionProfile} attribute
   * @return An immutable TestSelectionFinished instance
   */
  public static TestSelectionFinished create(Instant instant, TestSelection result, PredictiveTestSelectionService.SelectionMode selectionMode, ConfigurationFailure failureType, Throwable failure, List<String> warnings, boolean isDebugMode, Optional<PredictiveTestSelectionService.SelectionProfile> selectionProfile) {
    return create(instant, result, selectionMode, failureType, failure, (Iterable<String>) warnings, isDebugMode, selectionProfile);
  }
  /**
   * Construct a new immutable {@code TestSelectionFinished} instance.
   * @param instant The value for the {@code instant} attribute
   * @param result The value for the {@code result} attribute
   * @param selectionMode The value for the {@code selectionMode} attribute
   * @param failureType The value for the {@code failureType} attribute
   * @param failure The value for the {@code failure} attribute
   * @param warnings The value for the {@code warnings} attribute
   * @param isDebugMode The value for the {@code isDebugMode} attribute
   * @param selectionProfile The value for the {@code selectionProfile} attribute
   * @return An immutable TestSelectionFinished instance
   */
  public static TestSelectionFinished create(Instant instant, TestSelection result, PredictiveTestSelectionService.SelectionMode selectionMode, ConfigurationFailure failureType, Throwable failure, Iterable<String> warnings, boolean isDebugMode, Optional<? extends PredictiveTestSelectionService.SelectionProfile> selectionProfile) {
    return validate(new ImmutableTestSelectionFinished(instant, result, selectionMode, failureType, failure, warnings, isDebugMode, selectionProfile));
  }
  private static ImmutableTestSelectionFinished validate(ImmutableTestSelectionFinished instance) {
    instance.check();
    return instance;
  }
  private static <T> List<T> copyToList(Iterable<? extends T> iterable, boolean checkNulls, boolean skipNulls) {
    if (iterable instanceof Collection<?>) {
      int size = ((Collection<?>) iterable).size();
      if (size == 0) {
        return Collections.emptyList();
      }
    }
    List<T> list = new ArrayList<T>();
    for (T element : iterable) {
      if (skipNulls && element == null) continue;
      if (checkNulls) Objects.requireNonNull(element, "element");
      list.add(element);
    }
    return list;
  }
  private static <T> List<T> toUnmodifiableList(boolean clone, List<T> copy) {
    switch (copy.size()) {
        case 0: return Collections.emptyList();
        case 1: return Collections.singletonList(copy.get(0));
        default:
          if (clone) return Collections.unmodifiableList(new ArrayList<T>(copy));
          if (copy instanceof ArrayList<?>) ((ArrayList<?>) copy).trimToSize();
          return Collections.unmodifiableList(copy);
      }
  }
}
