package com.torronix.scan.eventmodel.gradle.dependencies;

import java.util.List;
import java.util.Objects;

/**
 * A variant of a component, referring to its attributes and capabilities by id; equal variants
 * share one id.
 */
public final class Variant_1_0 {

    public final String displayName;
    public final List<Long> attributes;
    public final List<Long> capabilities;

    public Variant_1_0(String displayName, List<Long> attributes, List<Long> capabilities) {
        this.displayName = displayName;
        this.attributes = attributes;
        this.capabilities = capabilities;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Variant_1_0)) return false;
        Variant_1_0 that = (Variant_1_0) o;
        return Objects.equals(displayName, that.displayName)
            && Objects.equals(attributes, that.attributes)
            && Objects.equals(capabilities, that.capabilities);
    }

    @Override
    public int hashCode() {
        return Objects.hash(displayName, attributes, capabilities);
    }
}
