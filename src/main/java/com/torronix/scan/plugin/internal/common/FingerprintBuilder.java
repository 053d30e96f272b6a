package com.torronix.scan.plugin.internal.common;

import javax.annotation.Nullable;

/**
 * Takes the values that a fingerprint is computed from, in order.
 */
public interface FingerprintBuilder {

    /**
     * Null is accepted as a value.
     */
    void putString(@Nullable String value);

    void putBoolean(boolean value);
}
