package com.torronix.scan.eventmodel.gradle.dependencies;

/**
 * An attribute of a variant or of a dependency request.
 */
public final class Attribute_1_0 {

    public final String name;
    /**
     * Both name and value are plain strings, stored without checks.
     */
    public final String value;

    public Attribute_1_0(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
