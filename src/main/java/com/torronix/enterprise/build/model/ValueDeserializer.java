/*
 * Turns a single binary token back into a typed value: the constructor's type is what Jackson
 * reports as the handled type, and the bytes read from the parser go unchanged to the factory.
 */
package com.torronix.enterprise.build.model;

import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.core.JsonParser;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.databind.DeserializationContext;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.databind.deser.std.StdDeserializer;

import java.io.IOException;
import java.util.function.Function;

/**
 * Reads the binary value written by {@link ValueSerializer} and rebuilds the value through its factory.
 */
public class ValueDeserializer<T extends ByteArrayValue> extends StdDeserializer<T> {

    /**
     * Receives the decoded bytes exactly as the parser returns them; this class does no checks of
     * its own on their length or content.
     */
    private final Function<byte[], T> factory;

    public ValueDeserializer(Class<T> type, Function<byte[], T> factory) {
        super(type);
        this.factory = factory;
    }

    @Override
    public T deserialize(JsonParser parser, DeserializationContext context) throws IOException {
        // getBinaryValue decodes base64 text for a JSON string token and returns raw bytes for a
        // binary token; any other kind of token makes the parser throw instead of reaching the
        // factory.
        return factory.apply(parser.getBinaryValue());
    }
}
