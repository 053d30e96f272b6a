/*
 * Holds either a success value or a failure in one field, with a flag saying which. It serves both
 * through the Either interface: handle sends a success to the left consumer and a failure to the
 * right one.
 */
package com.torronix.enterprise.java.functional;

import java.util.function.Consumer;

/**
 * The outcome of something that either gave a value or failed.
 */
public final class Outcome<S, F> implements Either<S, F> {

    private final boolean success;
    /**
     * Typed Object so one field fits both sides; the casts below rely on success to pick the right
     * type.
     */
    private final Object value;

    private Outcome(boolean success, Object value) {
        this.success = success;
        this.value = value;
    }

    public static <S, F> Outcome<S, F> success(S value) {
        return new Outcome<>(true, value);
    }

    public static <S, F> Outcome<S, F> failure(F failure) {
        return new Outcome<>(false, failure);
    }

    public boolean isSuccess() {
        return success;
    }

    /**
     * The value of a success.
     */
    @SuppressWarnings("unchecked")
    public S getValue() {
        // Calling this on a failure throws with the failure in the message, e.g. Not a success:
        // timeout.
        if (!success) {
            throw new IllegalStateException("Not a success: " + value);
        }
        return (S) value;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void handle(Consumer<? super S> left, Consumer<? super F> right) {
        if (success) {
            left.accept((S) value);
        } else {
            right.accept((F) value);
        }
    }

    @Override
    public String toString() {
        // E.g. Success(42) or Failure(timeout).
        return (success ? "Success(" : "Failure(") + value + ")";
    }
}
