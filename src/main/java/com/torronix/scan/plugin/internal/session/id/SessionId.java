/*
 * Wraps a random UUID string as the identity of one scan session; the constructor is private, so
 * every instance comes from create.
 */
package com.torronix.scan.plugin.internal.session.id;

import java.util.UUID;

/**
 * Identifies one build's scan session.
 */
public final class SessionId {

    private final String value;

    private SessionId(String value) {
        this.value = value;
    }

    /**
     * randomUUID gives a version 4 UUID, and toString gives its 36-character hyphenated form.
     */
    public static SessionId create() {
        return new SessionId(UUID.randomUUID().toString());
    }

    public String value() {
        return value;
    }

    @Override
    public String toString() {
        return value;
    }
}
