/*
 * Marks the class criteria whose matching test classes must run on remote executors. Matching and
 * equality are inherited, and the distinct class keeps these from equaling local or must-run
 * criteria with the same sets.
 */
package com.torronix.enterprise.testdistribution.launcher.protocol.message;

import java.util.Set;

/**
 * Test classes that must run on remote executors.
 */
public final class RemoteExecutionCriteria extends ClassCriteria {

    private RemoteExecutionCriteria(Set<String> includeClasses, Set<String> includeAnnotationClasses) {
        super(includeClasses, includeAnnotationClasses);
    }

    public static RemoteExecutionCriteria create(Set<String> includeClasses, Set<String> includeAnnotationClasses) {
        return new RemoteExecutionCriteria(includeClasses, includeAnnotationClasses);
    }
}
