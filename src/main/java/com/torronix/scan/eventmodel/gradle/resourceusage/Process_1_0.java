package com.torronix.scan.eventmodel.gradle.resourceusage;

import javax.annotation.Nullable;

/**
 * A process seen while sampling resource usage; names of processes outside the build are
 * obfuscated.
 */
public final class Process_1_0 {

    public final long pid;
    public final String name;
    /**
     * Null when no display name is recorded; name and pid then identify the process.
     */
    @Nullable
    public final String displayName;
    public final ProcessType_1 type;

    public Process_1_0(long pid, String name, @Nullable String displayName, ProcessType_1 type) {
        this.pid = pid;
        this.name = name;
        this.displayName = displayName;
        this.type = type;
    }
}
