package com.torronix.scan.plugin.internal.resourceusage;

import com.torronix.enterprise.java.sampling.encoding.EncodedSamples;
import com.torronix.scan.eventmodel.EventData;
import com.torronix.scan.plugin.internal.event.EventSink;
import com.torronix.scan.plugin.internal.events.time.Timestamp;
import com.torronix.scan.plugin.internal.resourceusage.model.EncodedResourceUsage;
import com.torronix.scan.plugin.internal.resourceusage.model.ProcessKind;
import com.torronix.scan.plugin.internal.resourceusage.model.ProcessUsage;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

/**
 * Samples the resource usage of the build once a second while it runs, when the build scan
 * captures it, and emits it as one event at the end of the build. Through the JVM it samples the
 * CPU load and memory of the build process and of the whole machine; the child processes, disk and
 * network are not sampled.
 */
public final class ResourceUsageAggregator<T extends EventData> {

    private final EventSink eventSink;
    private final File buildDir;
    /**
     * The cast needs the JDK's extended bean, which provides process and system CPU load and
     * physical memory sizes.
     */
    private final com.sun.management.OperatingSystemMXBean system = (com.sun.management.OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
    /**
     * These five lists run in parallel: index i of each holds the same sample. Only sample() adds
     * to them, under this object's lock.
     */
    private final List<Long> timestamps = new ArrayList<>();
    private final List<Long> processCpu = new ArrayList<>();
    private final List<Long> systemCpu = new ArrayList<>();
    private final List<Long> processMemory = new ArrayList<>();
    private final List<Long> systemMemory = new ArrayList<>();
    private ScheduledExecutorService sampler;

    /**
     * @param buildDir a directory of the build, whose file system's size is reported
     */
    public ResourceUsageAggregator(EventSink eventSink, File buildDir) {
        this.eventSink = eventSink;
        this.buildDir = buildDir;
    }

    public synchronized void start() {
        // A daemon thread, so the sampler never keeps the JVM alive if emit is never called.
        sampler = Executors.newSingleThreadScheduledExecutor(runnable -> {
            Thread thread = new Thread(runnable, "build scan resource usage");
            thread.setDaemon(true);
            return thread;
        });
        // No initial delay, so the first sample is taken at start.
        sampler.scheduleAtFixedRate(this::sample, 0, 1, TimeUnit.SECONDS);
    }

    private synchronized void sample() {
        Runtime runtime = Runtime.getRuntime();
        timestamps.add(System.currentTimeMillis());
        // The bean reports a negative load when it has none, and that is clamped to 0. The
        // fraction becomes a percentage, e.g. 0.237 gives 24.
        processCpu.add(Math.round(Math.max(0, system.getProcessCpuLoad()) * 100));
        systemCpu.add(Math.round(Math.max(0, system.getSystemCpuLoad()) * 100));
        // Heap in use, not the whole process footprint.
        processMemory.add(runtime.totalMemory() - runtime.freeMemory());
        systemMemory.add(system.getTotalPhysicalMemorySize() - system.getFreePhysicalMemorySize());
    }

    /**
     * Stops sampling and appends the usage as the function makes it an event; nothing when the
     * usage was not sampled.
     */
    public synchronized void emit(Timestamp timestamp, Function<EncodedResourceUsage, T> toEvent) {
        // Null when start was never called.
        if (sampler == null) {
            return;
        }
        // Stops further ticks before the last sample. A tick already running waits for this lock,
        // so the lists stay consistent.
        sampler.shutdownNow();
        // One final sample, so the end of the build is included even if no tick ever ran.
        sample();
        // Empty samples for the measures not taken: child processes, disk and network.
        EncodedSamples none = EncodedSamples.encode(Collections.emptyList());
        String processName = ManagementFactory.getRuntimeMXBean().getName();
        // Takes the part of the runtime name before '@' as the pid, e.g. "12345@host" gives 12345.
        // A name without a numeric prefix makes parseLong throw.
        ProcessUsage self = new ProcessUsage(Long.parseLong(processName.split("@")[0]), "java", "Build process", ProcessKind.SELF);
        // Timestamps are copied into a new list. getTotalSpace gives 0 when the directory does not
        // name a partition.
        eventSink.append(timestamp, toEvent.apply(new EncodedResourceUsage(new ArrayList<>(timestamps),
            EncodedSamples.encode(processCpu), none, EncodedSamples.encode(systemCpu), Runtime.getRuntime().availableProcessors(),
            EncodedSamples.encode(processMemory), none, EncodedSamples.encode(systemMemory), system.getTotalPhysicalMemorySize(),
            none, none, none, none, Collections.singletonList(self), buildDir.getTotalSpace())));
    }
}
