package com.torronix.enterprise.testacceleration.client.execution;

import com.torronix.enterprise.testacceleration.client.executor.TestExecutor;
import com.torronix.enterprise.testacceleration.client.session.AgentIdentity;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.Objects;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;

import org.immutables.value.Generated;

@ParametersAreNonnullByDefault
@CheckReturnValue
@Generated(from = "TestExecutorQueue.TypedReacquisitionToken", generator = "Immutables")
@SuppressFBWarnings
@Immutable
final class ImmutableTypedReacquisitionToken implements TestExecutorQueue.TypedReacquisitionToken {
  private final AgentIdentity.Type executorType;
  private final TestExecutor.ReacquisitionToken reacquisitionToken;

  private ImmutableTypedReacquisitionToken() {
    this.executorType = null;
    this.reacquisitionToken = null;
  }

  private ImmutableTypedReacquisitionToken(AgentIdentity.Type executorType, TestExecutor.ReacquisitionToken reacquisitionToken) {
    this.executorType = Objects.requireNonNull(executorType, "executorType");
    this.reacquisitionToken = Objects.requireNonNull(reacquisitionToken, "reacquisitionToken");
  }

  /**
   * @return The value of the {@code executorType} attribute
   */
  @Override
  public AgentIdentity.Type getExecutorType() {
    return executorType;
  }

  /**
   * @return The value of the {@code reacquisitionToken} attribute
   */
  @Override
  public TestExecutor.ReacquisitionToken getReacquisitionToken() {
    return reacquisitionToken;
  }

  /**
   * This instance is equal to all instances of {@code ImmutableTypedReacquisitionToken} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableTypedReacquisitionToken
        && equalTo(0, (ImmutableTypedReacquisitionToken) another);
  }

  private boolean equalTo(int synthetic, ImmutableTypedReacquisitionToken another) {
    return executorType.equals(another.executorType)
        && reacquisitionToken.equals(another.reacquisitionToken);
  }

  /**
   * Computes a hash code from attributes: {@code executorType}, {@code reacquisitionToken}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + executorType.hashCode();
    h += (h << 5) + reacquisitionToken.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code TypedReacquisitionToken} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "TypedReacquisitionToken{"
        + "executorType=" + executorType
        + ", reacquisitionToken=" + reacquisitionToken
        + "}";
  }

  /**
   * Construct a new immutable {@code TypedReacquisitionToken} instance.
   * @param executorType The value for the {@code executorType} attribute
   * @param reacquisitionToken The value for the {@code reacquisitionToken} attribute
   * @return An immutable TypedReacquisitionToken instance
   */
  public static TestExecutorQueue.TypedReacquisitionToken of(AgentIdentity.Type executorType, TestExecutor.ReacquisitionToken reacquisitionToken) {
    return new ImmutableTypedReacquisitionToken(executorType, reacquisitionToken);
  }
}
