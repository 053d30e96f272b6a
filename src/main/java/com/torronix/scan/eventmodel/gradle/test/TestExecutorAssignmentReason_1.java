package com.torronix.scan.eventmodel.gradle.test;

/**
 * Why a test ran on the executor it ran on.
 */
public enum TestExecutorAssignmentReason_1 {
    /**
     * DEFAULT is the only reason this enum offers.
     */
    DEFAULT
}
