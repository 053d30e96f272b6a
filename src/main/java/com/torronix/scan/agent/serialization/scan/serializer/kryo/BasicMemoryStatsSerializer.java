package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes BasicMemoryStats 1.0, which has no fields.
 */
final class BasicMemoryStatsSerializer extends EmptyEventSerializer {
}
