package com.torronix.enterprise.testdistribution.launcher.protocol.message;

import java.io.Serializable;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;

/**
 * Test classes picked by name pattern or by annotation, the form of the must-run, local-only and
 * remote-only criteria.
 */
public abstract class ClassCriteria implements Serializable {

    private final Set<String> includeClasses;
    private final Set<String> includeAnnotationClasses;

    /**
     * Copied into sorted sets, so equal criteria serialize alike.
     */
    ClassCriteria(Set<String> includeClasses, Set<String> includeAnnotationClasses) {
        this.includeClasses = new TreeSet<>(includeClasses);
        this.includeAnnotationClasses = new TreeSet<>(includeAnnotationClasses);
    }

    public Set<String> getIncludeClasses() {
        return includeClasses;
    }

    public Set<String> getIncludeAnnotationClasses() {
        return includeAnnotationClasses;
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass()
            && includeClasses.equals(((ClassCriteria) o).includeClasses)
            && includeAnnotationClasses.equals(((ClassCriteria) o).includeAnnotationClasses);
    }

    @Override
    public int hashCode() {
        return Objects.hash(getClass().getName(), includeClasses, includeAnnotationClasses);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{includeClasses=" + includeClasses + ", includeAnnotationClasses=" + includeAnnotationClasses + "}";
    }
}
