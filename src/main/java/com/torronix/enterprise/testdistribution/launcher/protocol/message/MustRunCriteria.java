/*
 * Marks the class criteria whose matching classes predictive test selection must always select,
 * built from name patterns and annotation class names. Discovery reports the tests that match as
 * `MustRunTest`s.
 */
package com.torronix.enterprise.testdistribution.launcher.protocol.message;

import java.util.Collections;
import java.util.Set;

/**
 * Test classes that predictive test selection must always select.
 */
public final class MustRunCriteria extends ClassCriteria {

    private MustRunCriteria(Set<String> includeClasses, Set<String> includeAnnotationClasses) {
        super(includeClasses, includeAnnotationClasses);
    }

    /**
     * Both sets are empty, so `matches` loops over nothing and returns false for every class; no
     * test is forced to run.
     */
    public static MustRunCriteria emptyMustRunCriteria() {
        return create(Collections.emptySet(), Collections.emptySet());
    }

    public static MustRunCriteria create(Set<String> includeClasses, Set<String> includeAnnotationClasses) {
        return new MustRunCriteria(includeClasses, includeAnnotationClasses);
    }
}
