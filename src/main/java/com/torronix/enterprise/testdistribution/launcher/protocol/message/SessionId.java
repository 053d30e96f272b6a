/*
 * Wraps an `int` that identifies one forked test JVM session. Value 0 is reserved as the discovery
 * session's id, and equality, hash and string form all come from the value alone.
 */
package com.torronix.enterprise.testdistribution.launcher.protocol.message;

import java.io.Serializable;

/**
 * Identifies a session, one forked test JVM; the discovery JVM has its own id.
 */
public final class SessionId implements Serializable {

    /**
     * Because equality compares values, any session made with `of(0)` equals this id.
     */
    public static final SessionId DISCOVERY_SESSION_ID = of(0);

    private final int value;

    private SessionId(int value) {
        this.value = value;
    }

    public static SessionId of(int value) {
        return new SessionId(value);
    }

    public int getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        // Two ids are equal when their ints match, even if they are separate instances.
        return o instanceof SessionId && ((SessionId) o).value == value;
    }

    @Override
    public int hashCode() {
        return value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
