/*
 * Writes a ResourceUsage event: the shared timestamp series, then each metric's normalized sample
 * series with its scale, interleaved with core count, total memory and disk space, then the
 * process list. Nothing tags the fields, so a reader must take them in exactly this order.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.EventSerializer;
import com.torronix.scan.eventmodel.gradle.ResourceUsage_1_0;
import com.torronix.scan.eventmodel.gradle.resourceusage.ResourceUsageNormalizedSamples_1_0;
import com.torronix.scan.plugin.internal.dep.com.esotericsoftware.kryo.kryo5.io.Output;

/**
 * Writes ResourceUsage 1.0.
 */
final class ResourceUsageSerializer implements EventSerializer<ResourceUsage_1_0> {

    @Override
    public void write(Output output, ResourceUsage_1_0 data) {
        KryoFields.longs(output, data.timestamps);
        samples(output, data.buildProcessCpu);
        samples(output, data.buildChildProcessesCpu);
        samples(output, data.allProcessesCpu);
        output.writeVarInt(data.cpuCoreCount, true);
        samples(output, data.buildProcessMemory);
        samples(output, data.buildChildProcessesMemory);
        samples(output, data.allProcessesMemory);
        output.writeVarLong(data.totalSystemMemory, true);
        samples(output, data.diskReadThroughput);
        samples(output, data.diskWriteThroughput);
        samples(output, data.networkUploadThroughput);
        samples(output, data.networkDownloadThroughput);
        // Each process is written as its pid, name and display name, then its type enum through
        // KryoFields.
        KryoFields.collection(output, data.processes, (o, process) -> {
            o.writeVarLong(process.pid, true);
            o.writeString(process.name);
            o.writeString(process.displayName);
            KryoFields.enumValue(o, process.type);
        });
        output.writeVarLong(data.totalDiskSpace, true);
    }

    /**
     * Every sample set is written as its int values followed by its scale; the set must be
     * non-null, since its fields are read directly.
     */
    private static void samples(Output output, ResourceUsageNormalizedSamples_1_0 samples) {
        KryoFields.ints(output, samples.values);
        output.writeVarLong(samples.scale, true);
    }
}
