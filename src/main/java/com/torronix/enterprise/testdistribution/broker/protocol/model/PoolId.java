/*
 * Wraps a non-null pool id string and compares by that string, so two PoolIds of the same text are
 * equal and hash alike.
 */
package com.torronix.enterprise.testdistribution.broker.protocol.model;

import java.util.Objects;

/**
 * The id of the pool a remote agent belongs to.
 */
public final class PoolId {

    private final String value;

    private PoolId(String value) {
        // Rejecting null at creation lets equals and hashCode use value without null checks.
        this.value = Objects.requireNonNull(value, "value");
    }

    public static PoolId of(String value) {
        return new PoolId(value);
    }

    public String getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PoolId && ((PoolId) o).value.equals(value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }
}
