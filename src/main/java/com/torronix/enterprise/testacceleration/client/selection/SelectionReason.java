package com.torronix.enterprise.testacceleration.client.selection;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.Objects;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;

import org.immutables.value.Generated;

@ParametersAreNonnullByDefault
@CheckReturnValue
@Generated(from = "TestSelectionResult.SelectionReason", generator = "Immutables")
@SuppressFBWarnings
@Immutable
final class SelectionReason implements TestSelection.SelectedReason {
  private final int id;
  private final String description;

  private SelectionReason() {
    this.id = 0;
    this.description = null;
  }

  private SelectionReason(int id, String description) {
    this.id = id;
    this.description = Objects.requireNonNull(description, "description");
  }

  /**
   * @return The value of the {@code id} attribute
   */
  @Override
  public int getId() {
    return id;
  }

  /**
   * @return The value of the {@code description} attribute
   */
  @Override
  public String getDescription() {
    return description;
  }

  /**
   * This instance is equal to all instances of {@code SelectionReason} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof SelectionReason
        && fieldsEqual(0, (SelectionReason) another);
  }

  private boolean fieldsEqual(int __, SelectionReason another) {
    return id == another.id
        && description.equals(another.description);
  }

  /**
   * Computes a hash code from attributes: {@code id}, {@code description}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    int __ = h;
    __ += (__ << 5) + id;
    __ += (__ << 5) + description.hashCode();
    return __;
  }

  /**
   * Prints the immutable value {@code SelectionReason} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "SelectionReason{"
        + "id=" + id
        + ", description=" + description
        + "}";
  }

  /**
   * Construct a new immutable {@code SelectionReason} instance.
   * @param id The value for the {@code id} attribute
   * @param description The value for the {@code description} attribute
   * @return An immutable SelectionReason instance
   */
  public static TestSelection.SelectedReason of(int id, String description) {
    return new SelectionReason(id, description);
  }
}
