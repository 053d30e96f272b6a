/*
 * Null-tolerant equality through Objects.equals: two nulls are equal, and null never equals a
 * non-null value.
 */
package com.torronix.enterprise.java.util;

import java.util.Objects;

import javax.annotation.Nullable;

/**
 * Equality that allows null.
 */
public final class Equality {

    private Equality() {
    }

    public static boolean equal(@Nullable Object value, @Nullable Object other) {
        return Objects.equals(value, other);
    }
}
