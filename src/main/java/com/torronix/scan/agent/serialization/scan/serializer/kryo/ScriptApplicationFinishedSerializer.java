/*
 * Writes a ScriptApplicationFinished event as its id alone.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.EventSerializer;
import com.torronix.scan.eventmodel.gradle.ScriptApplicationFinished_1_0;
import com.torronix.scan.plugin.internal.dep.com.esotericsoftware.kryo.kryo5.io.Output;

/**
 * Writes ScriptApplicationFinished 1.0.
 */
final class ScriptApplicationFinishedSerializer implements EventSerializer<ScriptApplicationFinished_1_0> {

    @Override
    public void write(Output output, ScriptApplicationFinished_1_0 data) {
        // A non-negative id below 128 fits in one byte, and each further seven bits of value adds
        // one more byte.
        output.writeVarLong(data.id, true);
    }
}
