/*
 * Keeps, for a single test task, the class names that are limited to remote-only or local-only
 * execution, and looks up the restriction for a class-level test. Names are added in batches keyed
 * by restriction.
 */
package com.torronix.scan.plugin.internal.testdistribution;

import com.torronix.enterprise.testacceleration.client.execution.LocationAwareExecutionStep.Restriction;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

class ExecutorRestrictionResolver {

    private final Map<Restriction, Set<String>> classNamesByRestriction = new HashMap<>();

    void addClassNames(Map<Restriction, Set<String>> classNamesByRestriction) {
        // putAll replaces any set already stored under the same restriction, so a later batch for
        // REMOTE_ONLY discards names from an earlier REMOTE_ONLY batch instead of merging with
        // them.
        this.classNamesByRestriction.putAll(classNamesByRestriction);
    }

    // A restriction is only resolved when the class name equals the test name; otherwise null is returned.
    Restriction resolveRestriction(String className, String testName) {
        if (Objects.equals(className, testName)) {
            // REMOTE_ONLY is checked first, so a class listed under both restrictions resolves to
            // REMOTE_ONLY; a class in neither set resolves to NONE.
            if (containsClassName(testName, Restriction.REMOTE_ONLY)) {
                return Restriction.REMOTE_ONLY;
            }
            if (containsClassName(testName, Restriction.LOCAL_ONLY)) {
                return Restriction.LOCAL_ONLY;
            }
            return Restriction.NONE;
        }
        return null;
    }

    private boolean containsClassName(String className, Restriction restriction) {
        return classNamesFor(restriction).contains(className);
    }

    private Set<String> classNamesFor(Restriction restriction) {
        // A restriction with no stored set falls back to an empty set, so the lookup answers false
        // instead of failing on a missing key.
        return classNamesByRestriction.getOrDefault(restriction, new HashSet<>());
    }

}
