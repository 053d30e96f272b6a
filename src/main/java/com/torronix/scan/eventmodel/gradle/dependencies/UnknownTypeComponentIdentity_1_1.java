package com.torronix.scan.eventmodel.gradle.dependencies;

import javax.annotation.Nullable;

/**
 * The identity of a component of another type, by its display and class name, with the id of its
 * variant.
 */
public final class UnknownTypeComponentIdentity_1_1 implements ComponentIdentity {

    public final String displayName;
    public final String className;
    /**
     * Null when no variant is recorded; otherwise an id, not the index that version 1.2 of this
     * type carries.
     */
    @Nullable
    public final Long variant;

    public UnknownTypeComponentIdentity_1_1(String displayName, String className, @Nullable Long variant) {
        this.displayName = displayName;
        this.className = className;
        this.variant = variant;
    }
}
