package com.torronix.scan.eventmodel.gradle.resourceusage;

/**
 * How a process relates to the build: the build process itself, one it started, or any other.
 */
public enum ProcessType_1 {
    SELF,
    DESCENDANT,
    /**
     * Every process that is neither the build nor started by it falls here.
     */
    OTHER
}
