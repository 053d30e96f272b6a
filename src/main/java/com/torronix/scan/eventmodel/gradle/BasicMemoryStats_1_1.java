package com.torronix.scan.eventmodel.gradle;

import com.torronix.scan.eventmodel.EventData;
import com.torronix.scan.eventmodel.gradle.memory.MemoryPoolSnapshot_1_0;

import java.util.List;

/**
 * The heap of the build JVM at the end of the build, with the peak use of its memory pools and its
 * time spent in GC.
 */
public final class BasicMemoryStats_1_1 implements EventData {

    public final long free;
    public final long total;
    public final long max;
    public final List<MemoryPoolSnapshot_1_0> peakSnapshots;
    public final long gcTime;

    /**
     * The list is kept as given, not copied, so callers must not change it afterwards.
     */
    public BasicMemoryStats_1_1(long free, long total, long max, List<MemoryPoolSnapshot_1_0> peakSnapshots, long gcTime) {
        this.free = free;
        this.total = total;
        this.max = max;
        this.peakSnapshots = peakSnapshots;
        this.gcTime = gcTime;
    }
}
