package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes Encoding 1.0, which has no fields.
 */
final class EncodingSerializer extends EmptyEventSerializer {
}
