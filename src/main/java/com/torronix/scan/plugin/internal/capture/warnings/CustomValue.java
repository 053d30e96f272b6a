package com.torronix.scan.plugin.internal.capture.warnings;

/**
 * A named custom value given through the DSL or the environment.
 */
public final class CustomValue {

    /**
     * Entries with the same name are not merged here.
     */
    public final String name;
    public final String value;

    CustomValue(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
