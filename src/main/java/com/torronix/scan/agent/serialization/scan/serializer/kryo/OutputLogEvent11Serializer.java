package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes OutputLogEvent 1.1, which has no fields.
 */
final class OutputLogEvent11Serializer extends EmptyEventSerializer {
}
