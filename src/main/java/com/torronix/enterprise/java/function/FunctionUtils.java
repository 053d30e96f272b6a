package com.torronix.enterprise.java.function;

import java.util.function.Function;

/**
 * Helpers for functions.
 */
public final class FunctionUtils {

    private FunctionUtils() {
    }

    /**
     * Applies the function to the value, so a value can be named inline.
     */
    public static <T, R> R apply(T value, Function<T, R> function) {
        // E.g. apply(compute(), v -> v + 1) names the result of compute() as v without a local
        // variable.
        return function.apply(value);
    }
}
