package com.torronix.enterprise.java.time;

import java.time.Duration;

import javax.annotation.Nullable;

/**
 * Durations as people read them, from the largest unit down, e.g. {@code 1h 2m 3.456s}.
 */
public final class DurationFormatter {

    private DurationFormatter() {
    }

    public static String format(Duration duration) {
        return formatWithUnits(duration, 3);
    }

    /**
     * At most the given number of units, e.g. {@code 1h 2m} for two.
     */
    public static String formatWithUnits(Duration duration, int units) {
        long millis = duration.toMillis();
        // Hours are not capped at 24. For example, 3,723,456 ms gives 1 hour, 2 minutes and 3
        // seconds, with 456 ms left over.
        long[] values = {millis / 3_600_000, millis / 60_000 % 60, millis / 1000 % 60};
        String[] names = {"h", "m", "s"};
        StringBuilder formatted = new StringBuilder();
        int used = 0;
        for (int i = 0; i < values.length && used < units; i++) {
            // Leading zero units are skipped. Once one unit is shown, the smaller ones follow, and
            // seconds always appear, so a zero duration reads 0s. With units 0 the result is
            // empty.
            if (values[i] > 0 || used > 0 || i == values.length - 1) {
                formatted.append(formatted.length() == 0 ? "" : " ").append(values[i]);
                if (i == values.length - 1 && millis % 1000 > 0) {
                    // Milliseconds print only with the seconds unit, padded to three digits, so 5
                    // ms reads .005.
                    formatted.append(String.format(".%03d", millis % 1000));
                }
                formatted.append(names[i]);
                used++;
            }
        }
        return formatted.toString();
    }

    public static String formatOrDefault(@Nullable Duration duration, String defaultValue) {
        return duration == null ? defaultValue : format(duration);
    }
}
