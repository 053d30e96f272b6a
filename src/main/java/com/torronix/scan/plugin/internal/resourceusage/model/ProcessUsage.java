/*
 * Identifies one sampled process by its pid and name, with an optional label and its relation to
 * the build.
 */
package com.torronix.scan.plugin.internal.resourceusage.model;

import javax.annotation.Nullable;

/**
 * A process whose resource usage was sampled.
 */
public final class ProcessUsage {

    public final long pid;
    public final String name;
    @Nullable
    public final String displayName;
    /**
     * The aggregator sets SELF for the build process.
     */
    public final ProcessKind type;

    public ProcessUsage(long pid, String name, @Nullable String displayName, ProcessKind type) {
        this.pid = pid;
        this.name = name;
        this.displayName = displayName;
        this.type = type;
    }
}
