/*
 * Holds one build's sampled series and fixed totals for the function that turns them into an
 * event; it only stores what it is given.
 */
package com.torronix.scan.plugin.internal.resourceusage.model;

import com.torronix.enterprise.java.sampling.encoding.EncodedSamples;

import java.util.List;

/**
 * The samples of the build's resource usage, one of each measure per timestamp; a measure that
 * could not be sampled has no samples. CPU in percent of all cores, memory in bytes, throughput
 * in bytes per second.
 */
public final class EncodedResourceUsage {

    /**
     * Milliseconds since the epoch when the aggregator fills it.
     */
    public final List<Long> timestamps;
    public final EncodedSamples buildProcessCpu;
    /**
     * Empty when filled by the aggregator, which samples no child processes.
     */
    public final EncodedSamples buildChildProcessesCpu;
    /**
     * The load of the whole machine, in percent.
     */
    public final EncodedSamples allProcessesCpu;
    /**
     * Needed to read the percentages; the aggregator reports the processors available to the JVM.
     */
    public final int cpuCoreCount;
    public final EncodedSamples buildProcessMemory;
    /**
     * Empty when filled by the aggregator.
     */
    public final EncodedSamples buildChildProcessesMemory;
    /**
     * Used physical memory of the machine, in bytes.
     */
    public final EncodedSamples allProcessesMemory;
    /**
     * Physical memory of the machine in bytes, which is the ceiling for allProcessesMemory.
     */
    public final long totalSystemMemory;
    /**
     * The aggregator leaves all four throughput series empty.
     */
    public final EncodedSamples diskReadThroughput;
    public final EncodedSamples diskWriteThroughput;
    public final EncodedSamples networkUploadThroughput;
    public final EncodedSamples networkDownloadThroughput;
    /**
     * The aggregator lists only the build process here, with the kind SELF.
     */
    public final List<ProcessUsage> processes;
    /**
     * Total size of the file system that holds the build directory, in bytes.
     */
    public final long totalDiskSpace;

    public EncodedResourceUsage(List<Long> timestamps, EncodedSamples buildProcessCpu, EncodedSamples buildChildProcessesCpu, EncodedSamples allProcessesCpu, int cpuCoreCount,
                                EncodedSamples buildProcessMemory, EncodedSamples buildChildProcessesMemory, EncodedSamples allProcessesMemory, long totalSystemMemory,
                                EncodedSamples diskReadThroughput, EncodedSamples diskWriteThroughput, EncodedSamples networkUploadThroughput, EncodedSamples networkDownloadThroughput,
                                List<ProcessUsage> processes, long totalDiskSpace) {
        this.timestamps = timestamps;
        this.buildProcessCpu = buildProcessCpu;
        this.buildChildProcessesCpu = buildChildProcessesCpu;
        this.allProcessesCpu = allProcessesCpu;
        this.cpuCoreCount = cpuCoreCount;
        this.buildProcessMemory = buildProcessMemory;
        this.buildChildProcessesMemory = buildChildProcessesMemory;
        this.allProcessesMemory = allProcessesMemory;
        this.totalSystemMemory = totalSystemMemory;
        this.diskReadThroughput = diskReadThroughput;
        this.diskWriteThroughput = diskWriteThroughput;
        this.networkUploadThroughput = networkUploadThroughput;
        this.networkDownloadThroughput = networkDownloadThroughput;
        this.processes = processes;
        this.totalDiskSpace = totalDiskSpace;
    }
}
