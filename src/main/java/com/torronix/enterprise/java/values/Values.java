/*
 * Hands out one shared unset Value, whose get always throws IllegalStateException.
 */
package com.torronix.enterprise.java.values;

/**
 * Creates {@link Value}s.
 */
public final class Values {

    private static final Value<Object> UNSET = new Value<Object>() {
        @Override
        public boolean isUnset() {
            return true;
        }

        @Override
        public Object get() {
            throw new IllegalStateException("Value is unset");
        }
    };

    private Values() {
    }

    /**
     * The cast holds because the shared instance never yields a T, so one object serves every
     * type.
     */
    @SuppressWarnings("unchecked")
    public static <T> Value<T> unset() {
        return (Value<T>) UNSET;
    }
}
