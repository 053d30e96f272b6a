package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes OutputLogEvent 1.0, which has no fields.
 */
final class OutputLogEventSerializer extends EmptyEventSerializer {
}
