/*
 * Static factories for tag, value and link entries, whose constructors are package-private, so
 * code outside this package makes entries through here.
 */
package com.torronix.scan.plugin.internal.capture.warnings;

/**
 * Creates the custom data entries.
 */
public final class CustomData {

    /**
     * Never instantiated; only the static factories are used.
     */
    private CustomData() {
    }

    public static CustomTag tag(String tag) {
        return new CustomTag(tag);
    }

    public static CustomValue value(String name, String value) {
        return new CustomValue(name, value);
    }

    public static CustomLink link(String name, String url) {
        return new CustomLink(name, url);
    }
}
