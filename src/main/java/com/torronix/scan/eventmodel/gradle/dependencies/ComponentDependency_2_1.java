package com.torronix.scan.eventmodel.gradle.dependencies;

import java.util.List;
import java.util.Objects;

import javax.annotation.Nullable;

/**
 * A dependency between components, referring to identities, selection reasons, attributes and
 * capabilities by id; equal dependencies share one id.
 */
public final class ComponentDependency_2_1 {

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
    public final boolean constraint;

    public ComponentDependency_2_1(@Nullable Long requested, @Nullable Long to, @Nullable Long attempted, @Nullable List<Long> attemptedReasons, @Nullable List<Long> attributes, @Nullable List<Long> capabilities, boolean constraint) {
        this.requested = requested;
        this.to = to;
        this.attempted = attempted;
        this.attemptedReasons = attemptedReasons;
        this.attributes = attributes;
        this.capabilities = capabilities;
        this.constraint = constraint;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ComponentDependency_2_1)) return false;
        ComponentDependency_2_1 that = (ComponentDependency_2_1) o;
        return Objects.equals(requested, that.requested)
            && Objects.equals(to, that.to)
            && Objects.equals(attempted, that.attempted)
            && Objects.equals(attemptedReasons, that.attemptedReasons)
            && Objects.equals(attributes, that.attributes)
            && Objects.equals(capabilities, that.capabilities)
            && constraint == that.constraint;
    }

    @Override
    public int hashCode() {
        return Objects.hash(requested, to, attempted, attemptedReasons, attributes, capabilities, constraint);
    }
}
