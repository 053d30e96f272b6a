/*
 * Formats a byte count by dividing it by 1024 until it drops below 1024 or reaches TB.
 */
package com.torronix.enterprise.java.storage;

import java.util.Locale;

/**
 * Byte counts as people read them.
 */
public final class DataSizes {

    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    private DataSizes() {
    }

    /**
     * E.g. 512 B, 1.5 MB.
     */
    public static String format(long bytes) {
        double size = bytes;
        int unit = 0;
        while (size >= 1024 && unit < UNITS.length - 1) {
            size /= 1024;
            unit++;
        }
        // Bytes stay whole, and larger units get one decimal, e.g. 1536 becomes 1.5 KB; sizes past
        // TB stay in TB.
        return unit == 0 ? bytes + " B" : String.format(Locale.ROOT, "%.1f %s", size, UNITS[unit]);
    }
}
