package com.torronix.scan.plugin.internal.capture.warnings;

/**
 * A tag given through the DSL or the environment.
 */
public final class CustomTag {

    /**
     * Kept as given; the exclusion rules may still drop the tag.
     */
    public final String value;

    CustomTag(String value) {
        this.value = value;
    }
}
