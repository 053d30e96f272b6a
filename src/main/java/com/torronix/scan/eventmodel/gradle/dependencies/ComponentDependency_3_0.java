/*
 * Immutable record of one dependency edge that uses Integer positions in place of the Long ids of
 * ComponentDependency_2_1; the constructor stores each argument unchanged, so callers keep
 * ownership of the lists they pass.
 */
package com.torronix.scan.eventmodel.gradle.dependencies;

import java.util.List;

import javax.annotation.Nullable;

/**
 * A dependency between components, referring to identities, selection reasons, attributes and
 * capabilities by index in the resolution data.
 */
public final class ComponentDependency_3_0 {

    /**
     * Each reference may be null, and a value means something only as an index into the resolution
     * data that accompanies this record, not on its own.
     */
    @Nullable
    public final Integer requested;
    @Nullable
    public final Integer to;
    @Nullable
    public final Integer attempted;
    @Nullable
    public final List<Integer> attemptedReasons;
    @Nullable
    public final List<Integer> attributes;
    @Nullable
    public final List<Integer> capabilities;
    /**
     * This is the only field that can never be null, since it is a primitive boolean.
     */
    public final boolean constraint;

    public ComponentDependency_3_0(@Nullable Integer requested, @Nullable Integer to, @Nullable Integer attempted, @Nullable List<Integer> attemptedReasons, @Nullable List<Integer> attributes, @Nullable List<Integer> capabilities, boolean constraint) {
        this.requested = requested;
        this.to = to;
        this.attempted = attempted;
        this.attemptedReasons = attemptedReasons;
        this.attributes = attributes;
        this.capabilities = capabilities;
        this.constraint = constraint;
    }
}
