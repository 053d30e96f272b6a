/*
 * Encodes DeprecatedUsage 1.1 as the notice id, the stack-trace fragment ids, the advice string
 * and an optional owner.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.EventSerializer;
import com.torronix.scan.eventmodel.gradle.DeprecatedUsage_1_1;
import com.torronix.scan.plugin.internal.dep.com.esotericsoftware.kryo.kryo5.io.Output;

/**
 * Writes DeprecatedUsage 1.1.
 */
final class DeprecatedUsage11Serializer implements EventSerializer<DeprecatedUsage_1_1> {

    @Override
    public void write(Output output, DeprecatedUsage_1_1 data) {
        output.writeVarLong(data.notice, true);
        KryoFields.longs(output, data.stackTraceFragments);
        output.writeString(data.contextualAdvice);
        // A presence flag guards the owner: when the owner is null only false is written and
        // neither the id nor the type follow, so a reader must take them only after a true flag.
        output.writeBoolean(data.owner != null);
        if (data.owner != null) {
            output.writeVarLong(data.owner.id, true);
            output.writeString(data.owner.type);
        }
    }
}
