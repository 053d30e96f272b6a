package com.torronix.enterprise.testacceleration.client.execution;

import com.torronix.enterprise.testdistribution.broker.protocol.shared.id.SubscriptionId;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestFilters;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.Objects;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;

import org.immutables.value.Generated;

@ParametersAreNonnullByDefault
@CheckReturnValue
@Generated(from = "RemoteHistoricalExecutionTimeService.ContextKey", generator = "Immutables")
@SuppressFBWarnings
@Immutable
final class RemoteHistoricalExecutionTimeContextKey
    implements RemoteHistoricalExecutionTimeService.ContextKey {
  private final String rootProjectName;
  private final SubscriptionId subscriptionId;
  private final TestFilters testFilters;

  private RemoteHistoricalExecutionTimeContextKey() {
    this.rootProjectName = null;
    this.subscriptionId = null;
    this.testFilters = null;
  }

  private RemoteHistoricalExecutionTimeContextKey(
      String rootProjectName,
      SubscriptionId subscriptionId,
      TestFilters testFilters) {
    this.rootProjectName = Objects.requireNonNull(rootProjectName, "rootProjectName");
    this.subscriptionId = Objects.requireNonNull(subscriptionId, "subscriptionId");
    this.testFilters = Objects.requireNonNull(testFilters, "testFilters");
  }

  /**
   * @return The value of the {@code rootProjectName} attribute
   */
  @Override
  public String getRootProjectName() {
    return rootProjectName;
  }

  /**
   * @return The value of the {@code subscriptionId} attribute
   */
  @Override
  public SubscriptionId getSubscriptionId() {
    return subscriptionId;
  }

  /**
   * @return The value of the {@code testFilters} attribute
   */
  @Override
  public TestFilters getTestFilters() {
    return testFilters;
  }

  /**
   * This instance is equal to all instances of {@code RemoteHistoricalExecutionTimeContextKey} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof RemoteHistoricalExecutionTimeContextKey
        && isEqualTo(0, (RemoteHistoricalExecutionTimeContextKey) another);
  }

  private boolean isEqualTo(int synthetic, RemoteHistoricalExecutionTimeContextKey another) {
    return rootProjectName.equals(another.rootProjectName)
        && subscriptionId.equals(another.subscriptionId)
        && testFilters.equals(another.testFilters);
  }

  /**
   * Computes a hash code from attributes: {@code rootProjectName}, {@code subscriptionId}, {@code testFilters}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + rootProjectName.hashCode();
    h += (h << 5) + subscriptionId.hashCode();
    h += (h << 5) + testFilters.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code ContextKey} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "ContextKey"
        + "{"
        + "rootProjectName=" + rootProjectName
        + ", subscriptionId=" + subscriptionId
        + ", testFilters=" + testFilters
        + "}";
  }

  /**
   * Construct a new immutable {@code ContextKey} instance.
   * @param rootProjectName The value for the {@code rootProjectName} attribute
   * @param subscriptionId The value for the {@code subscriptionId} attribute
   * @param testFilters The value for the {@code testFilters} attribute
   * @return An immutable ContextKey instance
   */
  public static RemoteHistoricalExecutionTimeService.ContextKey of(
      String rootProjectName,
      SubscriptionId subscriptionId,
      TestFilters testFilters) {
    return new RemoteHistoricalExecutionTimeContextKey(rootProjectName, subscriptionId, testFilters);
  }
}
