package com.torronix.enterprise.java.lang;

/**
 * Words in the singular or plural form for a count.
 */
public final class Plurals {

    private Plurals() {
    }

    public static String pluralize(long count, String singular, String plural) {
        // Only exactly 1 is singular; 0 and negative counts take the plural, e.g. 0 files.
        return count == 1 ? singular : plural;
    }
}
