package com.torronix.enterprise.java.values;

/**
 * A value that may not have been given yet.
 */
public interface Value<T> {

    /**
     * True until a value is given; until then, get fails.
     */
    boolean isUnset();

    /**
     * Fails when the value is unset.
     */
    T get();
}
