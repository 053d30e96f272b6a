package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes NotSelectedTest 1.0, which has no fields.
 */
final class PtsNotSelectedTestSerializer extends EmptyEventSerializer {
}
