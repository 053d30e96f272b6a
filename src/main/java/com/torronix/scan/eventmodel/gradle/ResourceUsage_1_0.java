/*
 * Groups the resource figures of one build into a single EventData value: a list of timestamps,
 * ten sample series of one shared type for build-process, child-process and all-process CPU and
 * memory plus disk and network throughput, three scalar totals, and a list of processes. Values
 * enter only through the constructor, which assigns each argument to the same-named public final
 * field, and are read back from those fields; nothing checks for null, empty lists or negative
 * numbers.
 */
package com.torronix.scan.eventmodel.gradle;

import com.torronix.scan.eventmodel.EventData;
import com.torronix.scan.eventmodel.gradle.resourceusage.Process_1_0;
import com.torronix.scan.eventmodel.gradle.resourceusage.ResourceUsageNormalizedSamples_1_0;

import java.util.List;

/**
 * CPU, memory, disk and network use sampled during the build, with the processes seen.
 */
public final class ResourceUsage_1_0 implements EventData {

    /**
     * Elements are boxed Long, so a null entry is possible; final stops the field being
     * reassigned, not the list it refers to from changing.
     */
    public final List<Long> timestamps;
    public final ResourceUsageNormalizedSamples_1_0 buildProcessCpu;
    public final ResourceUsageNormalizedSamples_1_0 buildChildProcessesCpu;
    public final ResourceUsageNormalizedSamples_1_0 allProcessesCpu;
    /**
     * Stored as given, so a zero or negative count is kept without complaint.
     */
    public final int cpuCoreCount;
    public final ResourceUsageNormalizedSamples_1_0 buildProcessMemory;
    public final ResourceUsageNormalizedSamples_1_0 buildChildProcessesMemory;
    public final ResourceUsageNormalizedSamples_1_0 allProcessesMemory;
    public final long totalSystemMemory;
    public final ResourceUsageNormalizedSamples_1_0 diskReadThroughput;
    public final ResourceUsageNormalizedSamples_1_0 diskWriteThroughput;
    public final ResourceUsageNormalizedSamples_1_0 networkUploadThroughput;
    public final ResourceUsageNormalizedSamples_1_0 networkDownloadThroughput;
    public final List<Process_1_0> processes;
    public final long totalDiskSpace;

    /**
     * Ten parameters share the samples type and two share long, so swapping, for example,
     * diskReadThroughput and diskWriteThroughput still compiles; keep each argument in the same
     * place as its field.
     */
    public ResourceUsage_1_0(List<Long> timestamps, ResourceUsageNormalizedSamples_1_0 buildProcessCpu, ResourceUsageNormalizedSamples_1_0 buildChildProcessesCpu, ResourceUsageNormalizedSamples_1_0 allProcessesCpu, int cpuCoreCount, ResourceUsageNormalizedSamples_1_0 buildProcessMemory, ResourceUsageNormalizedSamples_1_0 buildChildProcessesMemory, ResourceUsageNormalizedSamples_1_0 allProcessesMemory, long totalSystemMemory, ResourceUsageNormalizedSamples_1_0 diskReadThroughput, ResourceUsageNormalizedSamples_1_0 diskWriteThroughput, ResourceUsageNormalizedSamples_1_0 networkUploadThroughput, ResourceUsageNormalizedSamples_1_0 networkDownloadThroughput, List<Process_1_0> processes, long totalDiskSpace) {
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
