package com.torronix.scan.plugin.internal.buildevent;

import com.torronix.develocity.agent.gradle.internal.failure.FailureAggregator;
import com.torronix.develocity.agent.gradle.scan.BuildResult;
import com.torronix.enterprise.java.sampling.encoding.EncodedSamples;
import com.torronix.scan.eventmodel.gradle.BasicMemoryStats_1_1;
import com.torronix.scan.eventmodel.gradle.BuildAgent_1_0;
import com.torronix.scan.eventmodel.gradle.BuildFinished_1_1;
import com.torronix.scan.eventmodel.gradle.BuildScanUploadSettings_1_0;
import com.torronix.scan.eventmodel.gradle.ResourceUsage_1_0;
import com.torronix.scan.eventmodel.gradle.memory.MemoryPoolSnapshot_1_0;
import com.torronix.scan.eventmodel.gradle.resourceusage.ProcessType_1;
import com.torronix.scan.eventmodel.gradle.resourceusage.Process_1_0;
import com.torronix.scan.eventmodel.gradle.resourceusage.ResourceUsageNormalizedSamples_1_0;
import com.torronix.scan.plugin.internal.capture.collectioncallback.CollectionCallbackDataStore;
import com.torronix.scan.plugin.internal.capture.compilejava.CompileJavaDataStore;
import com.torronix.scan.plugin.internal.capture.component.ComponentDataStore;
import com.torronix.scan.plugin.internal.resolution.store.ConfigurationResolutionDataStore;
import com.torronix.scan.plugin.internal.deprecation.DeprecatedUsageTraceStore;
import com.torronix.scan.plugin.internal.capture.exception.ExceptionDataStore;
import com.torronix.scan.plugin.internal.capture.memory.MemoryMonitor;
import com.torronix.scan.plugin.internal.capture.system.SystemInfo;
import com.torronix.scan.plugin.internal.capture.task.TaskRegistrationCounter;
import com.torronix.scan.plugin.internal.event.EventSink;
import com.torronix.scan.plugin.internal.events.time.Timestamp;
import com.torronix.scan.plugin.internal.privacy.obfuscation.Obfuscator;
import com.torronix.scan.plugin.internal.privacy.obfuscation.Obfuscators;
import com.torronix.scan.plugin.internal.resourceusage.ResourceUsageAggregator;
import com.torronix.scan.plugin.internal.resourceusage.model.EncodedResourceUsage;
import com.torronix.scan.plugin.internal.resourceusage.model.ProcessKind;
import com.torronix.scan.plugin.internal.resourceusage.model.ProcessUsage;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.stream.Collectors;

@SuppressFBWarnings(value = "PATH_TRAVERSAL_IN", justification = "the file is only used to generate a string")
public final class BuildEventAssembler {

    /**
     * Every event appended here carries endOfBuildTimestamp, so the events can be told apart only
     * by the order of the calls below.
     */
    public static void publishBuildEvents(
        EventSink eventSink,
        Timestamp endOfBuildTimestamp,
        SystemInfo systemInfo,
        String publicHostName,
        Obfuscators obfuscators,
        BuildResult result,
        MemoryMonitor<MemoryPoolSnapshot_1_0> memoryMonitor,
        ComponentDataStore componentDataStore,
        ExceptionDataStore exceptionDataStore,
        DeprecatedUsageTraceStore deprecatedUsageTraceDataStore,
        CollectionCallbackDataStore collectionCallbackDataStore,
        CompileJavaDataStore compileJavaDataStore,
        ConfigurationResolutionDataStore configurationResolutionDataStore,
        boolean backgroundUploadingEnabled,
        TaskRegistrationCounter taskRegistrationCounter,
        ResourceUsageAggregator<ResourceUsage_1_0> resourcesAggregator
    ) {
        // Runs before any event is appended, so whatever finish() does to the component store
        // happens ahead of the rest of the publication.
        componentDataStore.finish();

        // FailureAggregator folds the result's failures into an optional single value; with no
        // failure, orElse yields null and that null is what idOf receives. The lookup happens
        // before the exception store's data is appended further down, and the resulting id goes
        // into the build-finished event.
        Long failureId = exceptionDataStore.idOf(FailureAggregator.aggregate(result.getFailures()).orElse(null));

        eventSink.append(endOfBuildTimestamp, buildUploadSettings(backgroundUploadingEnabled));
        eventSink.append(endOfBuildTimestamp, configurationResolutionDataStore.getResolutionData());
        eventSink.append(endOfBuildTimestamp, buildAgentInfo(systemInfo, obfuscators, publicHostName));
        // The next four sources may have nothing to report, and they go through appendIfPresent
        // rather than append; collectTraceData, for one, returns null when its encoder holds no
        // trace data.
        eventSink.appendIfPresent(endOfBuildTimestamp, deprecatedUsageTraceDataStore.collectTraceData());
        eventSink.appendIfPresent(endOfBuildTimestamp, exceptionDataStore.toEventData());
        eventSink.appendIfPresent(endOfBuildTimestamp, collectionCallbackDataStore.toEventData());
        eventSink.appendIfPresent(endOfBuildTimestamp, compileJavaDataStore.toEventData());

        // Carries the id looked up above for the aggregated failure.
        eventSink.append(endOfBuildTimestamp, buildFinished(failureId));
        eventSink.append(endOfBuildTimestamp, taskRegistrationCounter.toEventData());

        // Memory figures are read from the JVM at this point, after all the preceding events have
        // been built.
        eventSink.append(endOfBuildTimestamp, memoryStats(memoryMonitor));
        resourcesAggregator.emit(endOfBuildTimestamp, usage -> toResourceUsage(usage, obfuscators.externalProcessName()));
    }

    /**
     * Maps the encoded form field by field: each sample series becomes a normalized-sample object
     * keeping its values and scale, while timestamps, core count, total memory and total disk
     * space pass through unchanged.
     */
    private static ResourceUsage_1_0 toResourceUsage(EncodedResourceUsage encodedResourceUsage, Obfuscator<String, String> externalProcessNameObfuscator) {
        return new ResourceUsage_1_0(
            encodedResourceUsage.timestamps,
            toSamples(encodedResourceUsage.buildProcessCpu),
            toSamples(encodedResourceUsage.buildChildProcessesCpu),
            toSamples(encodedResourceUsage.allProcessesCpu),
            encodedResourceUsage.cpuCoreCount,
            toSamples(encodedResourceUsage.buildProcessMemory),
            toSamples(encodedResourceUsage.buildChildProcessesMemory),
            toSamples(encodedResourceUsage.allProcessesMemory),
            encodedResourceUsage.totalSystemMemory,
            toSamples(encodedResourceUsage.diskReadThroughput),
            toSamples(encodedResourceUsage.diskWriteThroughput),
            toSamples(encodedResourceUsage.networkUploadThroughput),
            toSamples(encodedResourceUsage.networkDownloadThroughput),
            encodedResourceUsage.processes.stream().map(r -> toProcess(r, externalProcessNameObfuscator)).collect(Collectors.toList()),
            encodedResourceUsage.totalDiskSpace
        );
    }

    private static Process_1_0 toProcess(ProcessUsage process, Obfuscator<String, String> externalProcessNameObfuscator) {
        ProcessType_1 type = toProcessType(process.type);
        boolean isExternal = ProcessType_1.OTHER == type;
        return new Process_1_0(
            process.pid,
            isExternal ? externalProcessNameObfuscator.obfuscate(process.name) : process.name,
            isExternal ? (process.displayName == null ? null : externalProcessNameObfuscator.obfuscate(process.displayName)) : process.displayName,
            type
        );
    }

    /**
     * Maps the capture enum one to one onto the event-model enum; the throw after the switch is
     * reached only for a ProcessKind constant not listed here, and a null type fails at the switch
     * itself with a NullPointerException.
     */
    private static ProcessType_1 toProcessType(ProcessKind type) {
        switch (type) {
            case SELF:
                return ProcessType_1.SELF;
            case DESCENDANT:
                return ProcessType_1.DESCENDANT;
            case OTHER:
                return ProcessType_1.OTHER;
        }
        throw new IllegalArgumentException("Unknown process type: " + type);
    }

    private static ResourceUsageNormalizedSamples_1_0 toSamples(EncodedSamples encodedSamples) {
        return new ResourceUsageNormalizedSamples_1_0(encodedSamples.values, encodedSamples.scale);
    }

    private static BuildScanUploadSettings_1_0 buildUploadSettings(boolean enabled) {
        return new BuildScanUploadSettings_1_0(enabled);
    }

    private static BuildAgent_1_0 buildAgentInfo(SystemInfo systemInfo, Obfuscators obfuscators, String publicHostName) {
        return new BuildAgent_1_0(
            obfuscators.username().obfuscate(systemInfo.getUsername()),
            obfuscators.hostname().obfuscate(systemInfo.getLocalHostname()),
            obfuscators.hostname().obfuscate(publicHostName),
            obfuscators.ipAddresses().obfuscate(systemInfo.getIpAddresses())
        );
    }

    private static BuildFinished_1_1 buildFinished(Long buildFinishedFailureExceptionId) {
        return new BuildFinished_1_1(buildFinishedFailureExceptionId);
    }

    /**
     * Free and total memory describe the current heap and max is its limit; peak snapshots and GC
     * time come from the monitor's own sampling.
     */
    private static BasicMemoryStats_1_1 memoryStats(MemoryMonitor<MemoryPoolSnapshot_1_0> memoryMonitor) {
        Runtime runtime = Runtime.getRuntime();
        return new BasicMemoryStats_1_1(
            runtime.freeMemory(),
            runtime.totalMemory(),
            runtime.maxMemory(),
            memoryMonitor.getPeakSnapshots(),
            memoryMonitor.getGcTime()
        );
    }

}
