package com.torronix.scan.eventmodel.gradle.dependencies;

import javax.annotation.Nullable;

/**
 * The identity of a component of another type, by its display and class name, with the index of
 * its variant in the resolution data.
 */
public final class UnknownTypeComponentIdentity_1_2 implements ComponentIdentity {

    public final String displayName;
    public final String className;
    /**
     * Null when no variant is recorded; otherwise an index into the resolution data, meaningful
     * only together with that data's order.
     */
    @Nullable
    public final Integer variant;

    public UnknownTypeComponentIdentity_1_2(String displayName, String className, @Nullable Integer variant) {
        this.displayName = displayName;
        this.className = className;
        this.variant = variant;
    }
}
