/*
 * Writes a TestDistributionConfiguration event in a fixed order: task id, local executor limit,
 * optional remote limit, remote preference flag, wait timeout, same-JVM retry flag and requirement
 * strings.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.EventSerializer;
import com.torronix.scan.eventmodel.gradle.testdistribution.TestDistributionConfiguration_1_0;
import com.torronix.scan.plugin.internal.dep.com.esotericsoftware.kryo.kryo5.io.Output;

/**
 * Writes TestDistributionConfiguration 1.0.
 */
final class TestDistributionConfigurationSerializer implements EventSerializer<TestDistributionConfiguration_1_0> {

    @Override
    public void write(Output output, TestDistributionConfiguration_1_0 data) {
        output.writeVarLong(data.taskId, true);
        output.writeVarInt(data.maxLocalExecutors, true);
        // The remote limit may be absent, so it goes through KryoFields.nullableInt rather than a
        // plain varint like the local limit.
        KryoFields.nullableInt(output, data.maxRemoteExecutors);
        output.writeBoolean(data.remoteExecutionPreferred);
        output.writeVarLong(data.waitTimeout, true);
        output.writeBoolean(data.retryInSameJvm);
        KryoFields.strings(output, data.requirements);
    }
}
