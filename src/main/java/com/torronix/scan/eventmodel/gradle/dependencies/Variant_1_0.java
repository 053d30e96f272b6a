package com.torronix.scan.eventmodel.gradle.dependencies;

import java.util.List;

/**
 * A variant of a component, referring to its attributes and capabilities by id; equal variants
 * share one id.
 */
public final class Variant_1_0 {

    public final String displayName;
    /**
     * Both lists hold ids, not positions, so an entry is matched by id rather than by place in the
     * resolution data.
     */
    public final List<Long> attributes;
    public final List<Long> capabilities;

    public Variant_1_0(String displayName, List<Long> attributes, List<Long> capabilities) {
        this.displayName = displayName;
        this.attributes = attributes;
        this.capabilities = capabilities;
    }
}
