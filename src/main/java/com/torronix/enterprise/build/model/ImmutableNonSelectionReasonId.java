package com.torronix.enterprise.build.model;

import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonProperty;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonValue;
import com.torronix.scan.plugin.internal.dep.com.google.common.base.MoreObjects;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;

import org.immutables.value.Generated;

@SuppressFBWarnings
@Immutable
@Generated(
    from = "NonSelectionReasonId",
    generator = "Immutables"
)
@ParametersAreNonnullByDefault
@CheckReturnValue
public final class ImmutableNonSelectionReasonId implements NotSelectedTestId {
  private final int id;

  private ImmutableNonSelectionReasonId() {
    this.id = 0;
  }

  private ImmutableNonSelectionReasonId(int id) {
    this.id = id;
  }

  @JsonProperty("id")
  @JsonValue
  @Override
  public int getId() {
    return id;
  }

  /**
   * This instance is equal to all instances of {@code ImmutableNonSelectionReasonId} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableNonSelectionReasonId
        && equalTo(0, (ImmutableNonSelectionReasonId) another);
  }

  private boolean equalTo(int synthetic, ImmutableNonSelectionReasonId another) {
    return id == another.id;
  }

  /**
   * Computes a hash code from attributes: {@code id}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + id;
    return h;
  }

  /**
   * Prints the immutable value {@code NonSelectionReasonId} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return MoreObjects.toStringHelper("NonSelectionReasonId")
        .omitNullValues()
        .add("id", id)
        .toString();
  }

  /**
   * Construct a new immutable {@code NonSelectionReasonId} instance.
   * @param id The value for the {@code id} attribute
   * @return An immutable NonSelectionReasonId instance
   */
  public static NotSelectedTestId of(int id) {
    return new ImmutableNonSelectionReasonId(id);
  }

  /**
   * @deprecated Do not use this constructor explicitly.
   * @param id The value for the {@code id} attribute
   * @return An immutable instance of non selection reason id
   */
  @Deprecated
  @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
  static ImmutableNonSelectionReasonId fromJson(int id) {
    return (ImmutableNonSelectionReasonId) of(id);
  }
}
