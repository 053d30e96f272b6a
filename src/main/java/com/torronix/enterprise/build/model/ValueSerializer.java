package com.torronix.enterprise.build.model;

import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.core.JsonGenerator;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.databind.SerializerProvider;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.databind.ser.std.StdSerializer;

import java.io.IOException;

/**
 * Writes a byte array value as one binary value (base64 in JSON, raw bytes in Smile).
 */
public class ValueSerializer<T extends ByteArrayValue> extends StdSerializer<T> {

    public ValueSerializer(Class<T> type) {
        super(type);
    }

    @Override
    public void serialize(T value, JsonGenerator generator, SerializerProvider provider) throws IOException {
        // The value goes out as a single binary token, which is the form ValueDeserializer reads
        // back with getBinaryValue.
        generator.writeBinary(value.getBinaryValue());
    }
}
