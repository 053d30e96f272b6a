package com.torronix.enterprise.testacceleration.client.customvalues;

/**
 * Custom values that the client adds to the build scan.
 */
public interface CustomValues {

    /**
     * Ignores every value, so callers can always hold a non-null instance.
     */
    CustomValues NOOP = value -> {
    };

    void addValue(String value);
}
