/*
 * Writes a started test or suite: ids, optional parent, names, suite flag, display names, then
 * executor restriction, executor id and assignment reason.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.EventSerializer;
import com.torronix.scan.eventmodel.gradle.TestStarted_1_3;
import com.torronix.scan.plugin.internal.dep.com.esotericsoftware.kryo.kryo5.io.Output;

/**
 * Writes TestStarted 1.3.
 */
final class TestStarted13Serializer implements EventSerializer<TestStarted_1_3> {

    @Override
    public void write(Output output, TestStarted_1_3 data) {
        output.writeVarLong(data.taskId, true);
        output.writeVarLong(data.id, true);
        // The parent goes through KryoFields.nullableLong, as the executor id does below, while
        // task and test ids are plain variable-length longs.
        KryoFields.nullableLong(output, data.parent);
        output.writeString(data.name);
        output.writeString(data.className);
        output.writeBoolean(data.suite);
        output.writeString(data.displayName);
        output.writeString(data.classDisplayName);
        // Enum fields go through the KryoFields helper.
        KryoFields.enumValue(output, data.executorRestriction);
        KryoFields.nullableLong(output, data.executorId);
        KryoFields.enumValue(output, data.assignmentReason);
    }
}
