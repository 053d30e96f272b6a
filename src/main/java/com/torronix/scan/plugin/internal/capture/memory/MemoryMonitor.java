package com.torronix.scan.plugin.internal.capture.memory;

import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryPoolMXBean;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * The memory use of the build JVM as the JVM tracks it: the peak use of each memory pool and the
 * time spent in garbage collection, in the snapshot type of the caller.
 */
public final class MemoryMonitor<T> {

    private final Function<MemoryPoolMXBean, T> snapshot;

    public MemoryMonitor(Function<MemoryPoolMXBean, T> snapshot) {
        this.snapshot = snapshot;
    }

    public List<T> getPeakSnapshots() {
        // One snapshot per memory pool the JVM lists at the time of the call; the snapshot
        // function decides what is read from each pool.
        return ManagementFactory.getMemoryPoolMXBeans().stream().map(snapshot).collect(Collectors.toList());
    }

    /**
     * In milliseconds.
     */
    public long getGcTime() {
        // A collector that does not report its time returns -1, and the filter keeps that from
        // lowering the sum. For example, 120, -1 and 30 give 150. The times are totals since the
        // JVM started.
        return ManagementFactory.getGarbageCollectorMXBeans().stream().mapToLong(GarbageCollectorMXBean::getCollectionTime).filter(time -> time > 0).sum();
    }
}
