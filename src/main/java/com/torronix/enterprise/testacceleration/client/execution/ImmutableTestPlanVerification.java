package com.torronix.enterprise.testacceleration.client.execution;

import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestPlan;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.time.Instant;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;

import org.immutables.value.Generated;

@ParametersAreNonnullByDefault
@CheckReturnValue
@Generated(from = "TestPlanVerification", generator = "Immutables")
@SuppressFBWarnings
@Immutable
final class ImmutableTestPlanVerification implements TestPlanVerification {
  private final Instant instant;
  private final Map<LocationAwareExecutionStep.Restriction, List<TestPlan>> testPlanRestrictions;

  private ImmutableTestPlanVerification() {
    this.instant = null;
    this.testPlanRestrictions = null;
  }

  private ImmutableTestPlanVerification(Instant instant, Map<LocationAwareExecutionStep.Restriction, ? extends List<TestPlan>> testPlanRestrictions) {
    this.instant = Objects.requireNonNull(instant, "instant");
    this.testPlanRestrictions = copyEnumMap(true, false, testPlanRestrictions);
  }

  /**
   * @return The value of the {@code instant} attribute
   */
  @Override
  public Instant getInstant() {
    return instant;
  }

  /**
   * @return The value of the {@code testPlanRestrictions} attribute
   */
  @Override
  public Map<LocationAwareExecutionStep.Restriction, List<TestPlan>> getTestPlanRestrictions() {
    return testPlanRestrictions;
  }

  /**
   * This instance is equal to all instances of {@code ImmutableTestPlanVerification} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableTestPlanVerification
        && equalTo(0, (ImmutableTestPlanVerification) another);
  }

  private boolean equalTo(int synthetic, ImmutableTestPlanVerification another) {
    return instant.equals(another.instant)
        && testPlanRestrictions.equals(another.testPlanRestrictions);
  }

  /**
   * Computes a hash code from attributes: {@code instant}, {@code testPlanRestrictions}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + instant.hashCode();
    h += (h << 5) + testPlanRestrictions.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code TestPlanVerification} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "TestPlanVerification{"
        + "instant=" + instant
        + ", testPlanRestrictions=" + testPlanRestrictions
        + "}";
  }

  /**
   * Construct a new immutable {@code TestPlanVerification} instance.
   * @param instant The value for the {@code instant} attribute
   * @param testPlanRestrictions The value for the {@code testPlanRestrictions} attribute
   * @return An immutable TestPlanVerification instance
   */
  public static TestPlanVerification of(Instant instant, Map<LocationAwareExecutionStep.Restriction, ? extends List<TestPlan>> testPlanRestrictions) {
    return new ImmutableTestPlanVerification(instant, testPlanRestrictions);
  }

  private static <K extends Enum<K>, V> Map<K, V> copyEnumMap(boolean checkNulls, boolean skipNulls, Map<K, ? extends V> map) {
    if (map.isEmpty())
      return Collections.emptyMap();
    EnumMap<K, V> result = new EnumMap<>(map);
    if (checkNulls || skipNulls) {
      Iterator<? extends V> it = map.values().iterator();
      while (it.hasNext()) {
        V v = it.next();
        if (checkNulls) {
          Objects.requireNonNull(v, "value");
        } else if (skipNulls && v == null) {
          it.remove();
        }
      }
    }
    return Collections.unmodifiableMap(result);
  }
}
