package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes OutputStyledTextEvent 1.0, which has no fields.
 */
final class OutputStyledTextEventSerializer extends EmptyEventSerializer {
}
