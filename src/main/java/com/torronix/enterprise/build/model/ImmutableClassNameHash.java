package com.torronix.enterprise.build.model;

import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonProperty;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonValue;
import com.torronix.scan.plugin.internal.dep.com.google.common.base.MoreObjects;
import com.torronix.scan.plugin.internal.dep.com.google.common.primitives.Longs;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;

import org.immutables.value.Generated;

/**
 * Immutable implementation of {@link ClassNameHash}.
 * <p>
 * Use the static factory method to create immutable instances:
 * {@code ImmutableClassNameHash.of()}.
 */
@Generated(from = "ClassNameHash", generator = "Immutables")
@SuppressFBWarnings
@ParametersAreNonnullByDefault
@Immutable
@CheckReturnValue
public final class ImmutableClassNameHash implements ClassNameHash {
  private final long value;

  private ImmutableClassNameHash() {
    this.value = 0;
  }

  private ImmutableClassNameHash(long value) {
    this.value = value;
  }

  /**
   * @return The value of the {@code value} attribute
   */
  @JsonProperty("value")
  @Override
  @JsonValue
  public long getValue() {
    return value;
  }

  /**
   * This instance is equal to all instances of {@code ImmutableClassNameHash} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableClassNameHash
        && equalTo(0, (ImmutableClassNameHash) another);
  }

  private boolean equalTo(int synthetic, ImmutableClassNameHash another) {
    return value == another.value;
  }

  /**
   * Computes a hash code from attributes: {@code value}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + Longs.hashCode(value);
    return h;
  }

  /**
   * Prints the immutable value {@code ClassNameHash} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return MoreObjects.toStringHelper("ClassNameHash")
        .omitNullValues()
        .add("value", value)
        .toString();
  }

  /**
   * Construct a new immutable {@code ClassNameHash} instance.
   * @param value The value for the {@code value} attribute
   * @return An immutable ClassNameHash instance
   */
  public static ClassNameHash of(long value) {
    return new ImmutableClassNameHash(value);
  }

  /**
   * Creates an instance from its JSON value.
   * @param value The JSON value
   * @return An immutable ClassNameHash instance
   */
  @Deprecated
  @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
  static ImmutableClassNameHash fromJson(long value) {
    return (ImmutableClassNameHash) of(value);
  }
}
