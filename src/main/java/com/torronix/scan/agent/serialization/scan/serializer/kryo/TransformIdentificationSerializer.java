package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes TransformIdentification 1.0, which has no fields.
 */
final class TransformIdentificationSerializer extends EmptyEventSerializer {
}
