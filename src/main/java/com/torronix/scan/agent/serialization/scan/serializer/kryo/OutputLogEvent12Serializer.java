package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes OutputLogEvent 1.2, which has no fields.
 */
final class OutputLogEvent12Serializer extends EmptyEventSerializer {
}
