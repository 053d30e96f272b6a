package com.torronix.scan.plugin.internal.resourceusage.model;

/**
 * How a process relates to the build: the build process itself, one it started, or another.
 */
public enum ProcessKind {
    /**
     * ResourceUsageAggregator reports its own JVM as SELF.
     */
    SELF, DESCENDANT, OTHER
}
