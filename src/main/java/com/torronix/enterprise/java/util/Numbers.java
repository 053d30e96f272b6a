package com.torronix.enterprise.java.util;

import javax.annotation.Nullable;

/**
 * Comparisons of boxed numbers.
 */
public final class Numbers {

    private Numbers() {
    }

    /**
     * False for null.
     */
    public static boolean isEqual(@Nullable Integer value, int other) {
        // Null is checked first because unboxing null would throw.
        return value != null && value == other;
    }
}
