/*
 * Immutable record of one edge in a resolved dependency graph that holds only numeric references
 * to data stored elsewhere; every field is public, final and set once by the constructor.
 */
package com.torronix.scan.eventmodel.gradle.dependencies;

import java.util.List;

import javax.annotation.Nullable;

/**
 * A dependency between components, referring to identities, selection reasons, attributes and
 * capabilities by id; equal dependencies share one id.
 */
public final class ComponentDependency_2_1 {

    /**
     * Each Long reference may be null, whereas ComponentDependency_3_0 uses Integer indexes for
     * the same roles.
     */
    @Nullable
    public final Long requested;
    @Nullable
    public final Long to;
    @Nullable
    public final Long attempted;
    @Nullable
    public final List<Long> attemptedReasons;
    @Nullable
    public final List<Long> attributes;
    @Nullable
    public final List<Long> capabilities;
    /**
     * This is a primitive, so unlike the other fields it is never null.
     */
    public final boolean constraint;

    public ComponentDependency_2_1(@Nullable Long requested, @Nullable Long to, @Nullable Long attempted, @Nullable List<Long> attemptedReasons, @Nullable List<Long> attributes, @Nullable List<Long> capabilities, boolean constraint) {
        // Each argument is assigned as given and the lists are not copied, so any later change
        // made through the caller's list shows through here.
        this.requested = requested;
        this.to = to;
        this.attempted = attempted;
        this.attemptedReasons = attemptedReasons;
        this.attributes = attributes;
        this.capabilities = capabilities;
        this.constraint = constraint;
    }
}
