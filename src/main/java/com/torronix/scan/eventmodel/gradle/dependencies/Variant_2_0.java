package com.torronix.scan.eventmodel.gradle.dependencies;

import java.util.List;

/**
 * A variant of a component, referring to its attributes and capabilities by index in the
 * resolution data.
 */
public final class Variant_2_0 {

    public final String displayName;
    /**
     * Both lists hold positions in the resolution data, so reordering that data would change what
     * each entry refers to.
     */
    public final List<Integer> attributes;
    public final List<Integer> capabilities;

    public Variant_2_0(String displayName, List<Integer> attributes, List<Integer> capabilities) {
        this.displayName = displayName;
        this.attributes = attributes;
        this.capabilities = capabilities;
    }
}
