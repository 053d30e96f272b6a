package com.torronix.enterprise.java.numbers;

/**
 * Narrows an int to a short, refusing values that do not fit instead of wrapping them.
 */
public final class ShortConversion {

    private ShortConversion() {
    }

    public static short toShort(int value) {
        // Bounds are inclusive: -32768 and 32767 pass, while 32768 fails instead of becoming
        // -32768.
        if (value < Short.MIN_VALUE || value > Short.MAX_VALUE) {
            throw new IllegalArgumentException("Value does not fit in a short: " + value);
        }
        return (short) value;
    }
}
