package com.torronix.enterprise.java.util;

import javax.annotation.Nullable;

/**
 * String helpers that take null instead of throwing.
 */
public final class Strings {

    private Strings() {
    }

    /**
     * True for null and for the empty sequence; whitespace counts as content.
     */
    public static boolean isEmpty(@Nullable CharSequence value) {
        return value == null || value.length() == 0;
    }

    /**
     * The value, or the empty string for null.
     */
    public static String nullToEmpty(@Nullable String value) {
        return value == null ? "" : value;
    }
}
