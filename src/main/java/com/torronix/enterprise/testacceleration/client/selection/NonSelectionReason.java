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
@Generated(from = "TestSelectionResult.NonSelectionReason", generator = "Immutables")
@SuppressFBWarnings
@Immutable
final class NonSelectionReason implements TestSelection.NotSelectedReason {
  private final int reasonId;
  private final String description;

  private NonSelectionReason() {
    this.reasonId = 0;
    this.description = null;
  }

  private NonSelectionReason(int id, String description) {
    this.reasonId = id;
    this.description = Objects.requireNonNull(description, "description");
  }
  @Override
  public int getId() {
    return reasonId;
  }
  @Override
  public String getDescription() {
    return description;
  }
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof NonSelectionReason
        && equalTo(0, (NonSelectionReason) another);
  }
  private boolean equalTo(int synthetic, NonSelectionReason another) {
    return reasonId == another.reasonId
        && description.equals(another.description);
  }
  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + reasonId;
    h += (h << 5) + description.hashCode();
    return h;
  }
  @Override
  public String toString() {
    return "NonSelectionReason{"
        + "id=" + reasonId
        + ", description=" + description
        + "}";
  }
  public static TestSelection.NotSelectedReason create(int id, String description) {
    return new NonSelectionReason(id, description);
  }
}
