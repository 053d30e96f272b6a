package com.torronix.enterprise.java;

import java.util.function.Supplier;

import javax.annotation.Nullable;

/**
 * Argument checks that build their message only when the check fails.
 */
public final class Preconditions {

    private Preconditions() {
    }

    public static void checkArgument(boolean expression, Supplier<String> message) {
        if (!expression) {
            throw new IllegalArgumentException(message.get());
        }
    }

    /**
     * For the state of an object, where checkArgument is for a caller's argument.
     */
    public static void checkState(boolean expression, Supplier<String> message) {
        if (!expression) {
            throw new IllegalStateException(message.get());
        }
    }

    /**
     * Returns the value so a check and an assignment fit in one expression.
     */
    public static <T> T checkNotNull(@Nullable T value, Supplier<String> message) {
        if (value == null) {
            throw new NullPointerException(message.get());
        }
        return value;
    }

    /**
     * Returns the value when it is not negative, so it can be used inline.
     */
    public static int requireNonNegative(int value, String name) {
        // Zero passes; -1 with name count gives "count must not be negative, but was -1".
        if (value < 0) {
            throw new IllegalArgumentException(name + " must not be negative, but was " + value);
        }
        return value;
    }
}
