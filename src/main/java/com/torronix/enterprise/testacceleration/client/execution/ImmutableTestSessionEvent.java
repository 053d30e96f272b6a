package com.torronix.enterprise.testacceleration.client.execution;

import com.torronix.enterprise.testacceleration.client.session.Session;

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
@Generated(from = "TestSessionEvent", generator = "Immutables")
@SuppressFBWarnings
@Immutable
final class ImmutableTestSessionEvent implements TestSessionEvent {
  private final Instant instant;
  private final Session session;

  private ImmutableTestSessionEvent() {
    this.instant = null;
    this.session = null;
  }

  private ImmutableTestSessionEvent(Instant instant, Session session) {
    this.instant = Objects.requireNonNull(instant, "instant");
    this.session = Objects.requireNonNull(session, "session");
  }

  /**
   * @return The value of the {@code instant} attribute
   */
  @Override
  public Instant getInstant() {
    return instant;
  }

  /**
   * @return The value of the {@code session} attribute
   */
  @Override
  public Session getSession() {
    return session;
  }

  /**
   * This instance is equal to all instances of {@code ImmutableTestSessionEvent} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableTestSessionEvent
        && equalTo(0, (ImmutableTestSessionEvent) another);
  }

  private boolean equalTo(int synthetic, ImmutableTestSessionEvent another) {
    return instant.equals(another.instant)
        && session.equals(another.session);
  }

  /**
   * Computes a hash code from attributes: {@code instant}, {@code session}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + instant.hashCode();
    h += (h << 5) + session.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code TestSessionEvent} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "TestSessionEvent{"
        + "instant=" + instant
        + ", session=" + session
        + "}";
  }

  /**
   * Construct a new immutable {@code TestSessionEvent} instance.
   * @param instant The value for the {@code instant} attribute
   * @param session The value for the {@code session} attribute
   * @return An immutable TestSessionEvent instance
   */
  public static TestSessionEvent of(Instant instant, Session session) {
    return new ImmutableTestSessionEvent(instant, session);
  }
}
