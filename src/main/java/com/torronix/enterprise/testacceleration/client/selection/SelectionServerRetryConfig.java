package com.torronix.enterprise.testacceleration.client.selection;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.time.Duration;
import java.util.Objects;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;

import org.immutables.value.Generated;

@ParametersAreNonnullByDefault
@CheckReturnValue
@Generated(from = "SelectionServerRetryConfig", generator = "Immutables")
@SuppressFBWarnings
@Immutable
final class SelectionServerRetryConfig implements SelectionServerRetryConfigView {
  private final Duration delayBetweenRetries;
  private final Duration maxRetriesDuration;

  private SelectionServerRetryConfig() {
    this.delayBetweenRetries = null;
    this.maxRetriesDuration = null;
  }

  private SelectionServerRetryConfig(Duration delayBetweenRetries, Duration maxRetriesDuration) {
    this.delayBetweenRetries = Objects.requireNonNull(delayBetweenRetries, "delayBetweenRetries");
    this.maxRetriesDuration = Objects.requireNonNull(maxRetriesDuration, "maxRetriesDuration");
  }

  /**
   * @return The value of the {@code delayBetweenRetries} attribute
   */
  @Override
  public Duration getDelayBetweenRetries() {
    return delayBetweenRetries;
  }

  /**
   * @return The value of the {@code maxRetriesDuration} attribute
   */
  @Override
  public Duration getMaxRetriesDuration() {
    return maxRetriesDuration;
  }

  /**
   * This instance is equal to all instances of {@code SelectionServerRetryConfig} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof SelectionServerRetryConfig
        && fieldsEqual(0, (SelectionServerRetryConfig) another);
  }

  private boolean fieldsEqual(int __, SelectionServerRetryConfig another) {
    return delayBetweenRetries.equals(another.delayBetweenRetries)
        && maxRetriesDuration.equals(another.maxRetriesDuration);
  }

  /**
   * Computes a hash code from attributes: {@code delayBetweenRetries}, {@code maxRetriesDuration}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    int __ = h;
    __ += (__ << 5) + delayBetweenRetries.hashCode();
    __ += (__ << 5) + maxRetriesDuration.hashCode();
    return __;
  }

  /**
   * Prints the immutable value {@code SelectionServerRetryConfig} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "SelectionServerRetryConfig{"
        + "delayBetweenRetries=" + delayBetweenRetries
        + ", maxRetriesDuration=" + maxRetriesDuration
        + "}";
  }

  /**
   * Construct a new immutable {@code SelectionServerRetryConfig} instance.
   * @param delayBetweenRetries The value for the {@code delayBetweenRetries} attribute
   * @param maxRetriesDuration The value for the {@code maxRetriesDuration} attribute
   * @return An immutable SelectionServerRetryConfig instance
   */
  public static SelectionServerRetryConfigView of(Duration delayBetweenRetries, Duration maxRetriesDuration) {
    return new SelectionServerRetryConfig(delayBetweenRetries, maxRetriesDuration);
  }
}
