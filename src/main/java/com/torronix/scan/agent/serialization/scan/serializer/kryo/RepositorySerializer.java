/*
 * Writes a Repository event as its id, type and name, then its property map, whose values go
 * through a type-tagged encoder that recurses into lists.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.EventSerializer;
import com.torronix.scan.eventmodel.gradle.Repository_1_0;
import com.torronix.scan.eventmodel.gradle.fileref.FileRef_1_0;
import com.torronix.scan.plugin.internal.dep.com.esotericsoftware.kryo.kryo5.io.Output;

import java.util.List;

/**
 * Writes Repository 1.0.
 */
final class RepositorySerializer implements EventSerializer<Repository_1_0> {

    @Override
    public void write(Output output, Repository_1_0 data) {
        output.writeVarLong(data.id, true);
        output.writeString(data.type);
        output.writeString(data.name);
        // KryoFields.map gets Output::writeString as the key writer and property as the value
        // writer, so every value in the map carries a leading tag byte.
        KryoFields.map(output, data.properties, Output::writeString, RepositorySerializer::property);
    }

    /**
     * Tagged by type: 0 null, 1 boolean, 2 list, 3 file reference, 4 any other value as its string.
     */
    private static void property(Output output, Object value) {
        if (value == null) {
            output.writeByte(0);
        } else if (value instanceof Boolean) {
            output.writeByte(1);
            output.writeBoolean((Boolean) value);
        } else if (value instanceof List) {
            // A list writes tag 2 and then passes each element back through property, so [true,
            // null] gives its elements tags 1 and 0, and nested lists recurse.
            output.writeByte(2);
            KryoFields.collection(output, (List<?>) value, RepositorySerializer::property);
        } else if (value instanceof FileRef_1_0) {
            output.writeByte(3);
            output.writeString(((FileRef_1_0) value).root);
            output.writeString(((FileRef_1_0) value).path);
        } else {
            // Any value not matched above becomes tag 4 plus its toString, so Integer 8 is written
            // as the string "8", which a reader cannot tell apart from a String.
            output.writeByte(4);
            output.writeString(value.toString());
        }
    }
}
