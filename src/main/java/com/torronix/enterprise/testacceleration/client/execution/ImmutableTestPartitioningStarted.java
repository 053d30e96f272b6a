package com.torronix.enterprise.testacceleration.client.execution;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.time.Instant;
import java.util.Objects;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;

import org.immutables.value.Generated;

@ParametersAreNonnullByDefault
@CheckReturnValue
@Generated(from = "TestPartitioningStarted", generator = "Immutables")
@SuppressFBWarnings
@Immutable
final class ImmutableTestPartitioningStarted implements TestPartitioningStarted {
  private final Instant instant;
  private final int totalTestCount;
  private final Integer unknownHistoryPartitionSize;
  private final Long maxPartitionSize;

  private ImmutableTestPartitioningStarted() {
    this.instant = null;
    this.totalTestCount = 0;
    this.unknownHistoryPartitionSize = null;
    this.maxPartitionSize = null;
  }

  private ImmutableTestPartitioningStarted(Instant instant, int totalTestCount, Integer unknownHistoryPartitionSize, Long maxPartitionSize) {
    this.instant = Objects.requireNonNull(instant, "instant");
    this.totalTestCount = totalTestCount;
    this.unknownHistoryPartitionSize = unknownHistoryPartitionSize;
    this.maxPartitionSize = maxPartitionSize;
  }

  /**
   * @return The value of the {@code instant} attribute
   */
  @Override
  public Instant getInstant() {
    return instant;
  }

  /**
   * @return The value of the {@code totalTestCount} attribute
   */
  @Override
  public int getTotalTestCount() {
    return totalTestCount;
  }

  /**
   * @return The value of the {@code unknownHistoryPartitionSize} attribute
   */
  @Override
  public Integer getUnknownHistoryPartitionSize() {
    return unknownHistoryPartitionSize;
  }

  /**
   * @return The value of the {@code maxPartitionSize} attribute
   */
  @Override
  public Long getMaxPartitionSize() {
    return maxPartitionSize;
  }

  /**
   * This instance is equal to all instances of {@code ImmutableTestPartitioningStarted} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableTestPartitioningStarted
        && equalTo(0, (ImmutableTestPartitioningStarted) another);
  }

  private boolean equalTo(int synthetic, ImmutableTestPartitioningStarted another) {
    return instant.equals(another.instant)
        && totalTestCount == another.totalTestCount
        && Objects.equals(unknownHistoryPartitionSize, another.unknownHistoryPartitionSize)
        && Objects.equals(maxPartitionSize, another.maxPartitionSize);
  }

  /**
   * Computes a hash code from attributes: {@code instant}, {@code totalTestCount}, {@code unknownHistoryPartitionSize}, {@code maxPartitionSize}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + instant.hashCode();
    h += (h << 5) + totalTestCount;
    h += (h << 5) + Objects.hashCode(unknownHistoryPartitionSize);
    h += (h << 5) + Objects.hashCode(maxPartitionSize);
    return h;
  }

  /**
   * Prints the immutable value {@code TestPartitioningStarted} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "TestPartitioningStarted{"
        + "instant=" + instant
        + ", totalTestCount=" + totalTestCount
        + ", unknownHistoryPartitionSize=" + unknownHistoryPartitionSize
        + ", maxPartitionSize=" + maxPartitionSize
        + "}";
  }

  /**
   * Construct a new immutable {@code TestPartitioningStarted} instance.
   * @param instant The value for the {@code instant} attribute
   * @param totalTestCount The value for the {@code totalTestCount} attribute
   * @param unknownHistoryPartitionSize The value for the {@code unknownHistoryPartitionSize} attribute
   * @param maxPartitionSize The value for the {@code maxPartitionSize} attribute
   * @return An immutable TestPartitioningStarted instance
   */
  public static TestPartitioningStarted of(Instant instant, int totalTestCount, Integer unknownHistoryPartitionSize, Long maxPartitionSize) {
    return new ImmutableTestPartitioningStarted(instant, totalTestCount, unknownHistoryPartitionSize, maxPartitionSize);
  }
}
