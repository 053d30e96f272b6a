package com.torronix.enterprise.java.lazy;

/**
 * A cell that is set after it is created; reading it before it is set fails.
 */
public interface SettableValue<T> {

    void set(T value);

    T get();
}
