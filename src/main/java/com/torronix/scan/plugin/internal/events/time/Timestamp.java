package com.torronix.scan.plugin.internal.events.time;

/**
 * The moment a build scan event happened, in milliseconds since the epoch; {@link Clock} makes
 * them.
 */
public final class Timestamp {

    public final long epochMillis;

    /**
     * Package-private, so Timestamps are made in this package, by Clock.
     */
    Timestamp(long epochMillis) {
        this.epochMillis = epochMillis;
    }
}
