package com.torronix.scan.plugin.internal.events.time;

/**
 * Stamps build scan events with the time they happened.
 */
public final class Clock {

    public Timestamp now() {
        // System wall-clock time, which can step back if the clock is reset.
        return atEpochMillis(System.currentTimeMillis());
    }

    /**
     * For times measured elsewhere, such as Gradle's operation times.
     */
    public Timestamp atEpochMillis(long epochMillis) {
        return new Timestamp(epochMillis);
    }
}
