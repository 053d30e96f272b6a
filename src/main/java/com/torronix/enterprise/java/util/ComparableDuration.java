/*
 * Wraps a Duration so a comparison reads as a sentence; isLongerThan is strict, so 5s is not
 * longer than another 5s.
 */
package com.torronix.enterprise.java.util;

import java.time.Duration;

/**
 * A duration compared to others in words.
 */
public final class ComparableDuration {

    private final Duration duration;

    private ComparableDuration(Duration duration) {
        this.duration = duration;
    }

    public static ComparableDuration of(Duration duration) {
        return new ComparableDuration(duration);
    }

    public boolean isLongerThan(Duration other) {
        return duration.compareTo(other) > 0;
    }
}
