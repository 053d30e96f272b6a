package com.torronix.enterprise.java.compare;

/**
 * Comparisons of comparable values that read as words.
 */
public final class Comparisons {

    private Comparisons() {
    }

    public static <T extends Comparable<? super T>> boolean isLessThanOrEqual(T value, T other) {
        // Also true for equal values, where compareTo returns 0.
        return value.compareTo(other) <= 0;
    }
}
