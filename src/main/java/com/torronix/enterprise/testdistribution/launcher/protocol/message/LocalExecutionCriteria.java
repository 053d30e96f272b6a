/*
 * Marks the class criteria whose matching test classes must run on local executors. Matching and
 * equality are inherited, and the distinct class keeps these from equaling remote or must-run
 * criteria with the same sets.
 */
package com.torronix.enterprise.testdistribution.launcher.protocol.message;

import java.util.Set;

/**
 * Test classes that must run on local executors.
 */
public final class LocalExecutionCriteria extends ClassCriteria {

    private LocalExecutionCriteria(Set<String> includeClasses, Set<String> includeAnnotationClasses) {
        super(includeClasses, includeAnnotationClasses);
    }

    public static LocalExecutionCriteria create(Set<String> includeClasses, Set<String> includeAnnotationClasses) {
        return new LocalExecutionCriteria(includeClasses, includeAnnotationClasses);
    }
}
