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
@Generated(from = "TestAccelerationRequestCompleted", generator = "Immutables")
@SuppressFBWarnings
@Immutable
final class ImmutableTestAccelerationRequestCompleted implements TestAccelerationRequestCompleted {
  private final Instant instant;

  private ImmutableTestAccelerationRequestCompleted() {
    this.instant = null;
  }

  private ImmutableTestAccelerationRequestCompleted(Instant instant) {
    this.instant = Objects.requireNonNull(instant, "instant");
  }

  @Override
  public Instant getInstant() {
    return instant;
  }

  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableTestAccelerationRequestCompleted
        && equalTo(0, (ImmutableTestAccelerationRequestCompleted) another);
  }

  private boolean equalTo(int synthetic, ImmutableTestAccelerationRequestCompleted another) {
    return instant.equals(another.instant);
  }

  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + instant.hashCode();
    return h;
  }

  @Override
  public String toString() {
    return "TestAccelerationRequestCompleted{"
        + "instant=" + instant
        + "}";
  }

  public static TestAccelerationRequestCompleted create(Instant instant) {
    return new ImmutableTestAccelerationRequestCompleted(instant);
  }
}
