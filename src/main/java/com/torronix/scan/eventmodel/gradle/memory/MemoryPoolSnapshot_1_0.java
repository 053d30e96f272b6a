package com.torronix.scan.eventmodel.gradle.memory;

/**
 * The use of one memory pool of the build JVM at one moment, in bytes; max is -1 when the pool
 * has no limit.
 */
public final class MemoryPoolSnapshot_1_0 {

    public final String name;
    public final boolean heap;
    public final long used;
    public final long committed;
    /**
     * -1 when the pool has no limit, so guard ratios such as used / max (256 of 1024 is 25%)
     * against it.
     */
    public final long max;

    public MemoryPoolSnapshot_1_0(String name, boolean heap, long used, long committed, long max) {
        this.name = name;
        this.heap = heap;
        this.used = used;
        this.committed = committed;
        this.max = max;
    }
}
