/*
 * Builds cells whose value can be set on one thread and read on another, because the field is
 * volatile.
 */
package com.torronix.enterprise.java.lazy;

/**
 * Creates {@link SettableValue} cells.
 */
public final class SettableValues {

    private SettableValues() {
    }

    public static <T> SettableValue<T> create() {
        return new SettableValue<T>() {
            private volatile T value;

            @Override
            public void set(T value) {
                this.value = value;
            }

            @Override
            public T get() {
                // Null means unset, so get also throws after set(null); set may be called again
                // and replaces the value.
                if (value == null) {
                    throw new IllegalStateException("Value has not been set");
                }
                return value;
            }
        };
    }
}
