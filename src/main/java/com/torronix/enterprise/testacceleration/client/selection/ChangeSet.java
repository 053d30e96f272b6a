/*
 * Each of the three path sets is copied into an insertion-ordered set and wrapped as unmodifiable,
 * so later changes to the caller's sets do not affect an instance. Jackson serializes the three
 * sets as the "added", "changed" and "deleted" properties. Equality compares contents, not order.
 */
package com.torronix.enterprise.testacceleration.client.selection;

import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonIgnore;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The added, changed and deleted files of one kind of input, as paths.
 */
final class ChangeSet implements CapturedChanges.FileChanges {

    private final Set<String> added;
    private final Set<String> changed;
    private final Set<String> deleted;

    /**
     * Each argument must be non-null, because copying a null set throws NullPointerException.
     */
    private ChangeSet(Set<String> added, Set<String> changed, Set<String> deleted) {
        this.added = Collections.unmodifiableSet(new LinkedHashSet<>(added));
        this.changed = Collections.unmodifiableSet(new LinkedHashSet<>(changed));
        this.deleted = Collections.unmodifiableSet(new LinkedHashSet<>(deleted));
    }

    static ChangeSet of(Set<String> added, Set<String> changed, Set<String> deleted) {
        return new ChangeSet(added, changed, deleted);
    }

    /**
     * Excluded from JSON so the derived emptiness flag is not written beside the three sets.
     */
    @JsonIgnore
    @Override
    public boolean isEmpty() {
        return added.isEmpty() && changed.isEmpty() && deleted.isEmpty();
    }

    @JsonProperty("added")
    @Override
    public Set<String> getAdded() {
        return added;
    }

    @JsonProperty("changed")
    @Override
    public Set<String> getChanged() {
        return changed;
    }

    @JsonProperty("deleted")
    @Override
    public Set<String> getDeleted() {
        return deleted;
    }

    @Override
    public boolean equals(Object o) {
        // Set.equals ignores order, so sets holding the same paths in different insertion orders
        // are equal.
        return o instanceof ChangeSet && added.equals(((ChangeSet) o).added) && changed.equals(((ChangeSet) o).changed) && deleted.equals(((ChangeSet) o).deleted);
    }

    @Override
    public int hashCode() {
        // Each field's hash is combined with a factor of 31: with hashes a, c and d the result is
        // (a*31+c)*31+d, and three empty sets give 0.
        return (added.hashCode() * 31 + changed.hashCode()) * 31 + deleted.hashCode();
    }

    @Override
    public String toString() {
        return "ChangeSet{added=" + added + ", changed=" + changed + ", deleted=" + deleted + "}";
    }
}
