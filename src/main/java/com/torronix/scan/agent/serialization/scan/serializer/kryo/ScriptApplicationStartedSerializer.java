/*
 * Writes a ScriptApplicationStarted event: id, target type, target path and build path, then an
 * optional file reference, then the uri.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.EventSerializer;
import com.torronix.scan.eventmodel.gradle.ScriptApplicationStarted_1_0;
import com.torronix.scan.plugin.internal.dep.com.esotericsoftware.kryo.kryo5.io.Output;

/**
 * Writes ScriptApplicationStarted 1.0.
 */
final class ScriptApplicationStartedSerializer implements EventSerializer<ScriptApplicationStarted_1_0> {

    @Override
    public void write(Output output, ScriptApplicationStarted_1_0 data) {
        output.writeVarLong(data.id, true);
        output.writeString(data.targetType);
        output.writeString(data.targetPath);
        output.writeString(data.buildPath);
        // A presence flag comes before the file, so a null file costs a single false and its root
        // and path are skipped; a reader must check this flag before reading them.
        output.writeBoolean(data.file != null);
        if (data.file != null) {
            output.writeString(data.file.root);
            output.writeString(data.file.path);
        }
        output.writeString(data.uri);
    }
}
