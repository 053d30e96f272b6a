package com.torronix.scan.eventmodel.gradle.testdistribution;

/**
 * Where a test may run when its task distributes tests.
 */
public enum ExecutorRestriction_1 {
    /**
     * NONE lets a test run on either local or remote executors.
     */
    NONE,
    LOCAL_ONLY,
    REMOTE_ONLY
}
