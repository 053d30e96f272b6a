/*
 * Describes a JUnit Platform run: the candidate test class names and the tag and engine include
 * and exclude sets. `junitPlatform` is the only factory, and every set is copied into a `TreeSet`,
 * so the getters return sorted sets detached from the caller's sets. `DiscoverTestsCommand` takes
 * its selected class names from here.
 */
package com.torronix.enterprise.testdistribution.launcher.protocol.message;

import java.io.Serializable;
import java.util.Set;
import java.util.TreeSet;

/**
 * The JUnit Platform run of a task: its candidate test classes and its tag and engine filters.
 */
public final class TestFramework implements Serializable {

    private final Set<String> classNames;
    private final Set<String> includeTags;
    private final Set<String> excludeTags;
    private final Set<String> includeEngines;
    private final Set<String> excludeEngines;

    private TestFramework(Set<String> classNames, Set<String> includeTags, Set<String> excludeTags, Set<String> includeEngines, Set<String> excludeEngines) {
        // Sorted copies make equal inputs iterate, and so serialize, in the same order. Duplicates
        // collapse, and a null element would throw.
        this.classNames = new TreeSet<>(classNames);
        this.includeTags = new TreeSet<>(includeTags);
        this.excludeTags = new TreeSet<>(excludeTags);
        this.includeEngines = new TreeSet<>(includeEngines);
        this.excludeEngines = new TreeSet<>(excludeEngines);
    }

    public static TestFramework junitPlatform(Set<String> classNames, Set<String> includeTags, Set<String> excludeTags, Set<String> includeEngines, Set<String> excludeEngines) {
        return new TestFramework(classNames, includeTags, excludeTags, includeEngines, excludeEngines);
    }

    /**
     * The getters return the internal sets themselves, so changing a returned set changes this
     * framework.
     */
    public Set<String> getClassNames() {
        return classNames;
    }

    public Set<String> getIncludeTags() {
        return includeTags;
    }

    public Set<String> getExcludeTags() {
        return excludeTags;
    }

    public Set<String> getIncludeEngines() {
        return includeEngines;
    }

    public Set<String> getExcludeEngines() {
        return excludeEngines;
    }
}
