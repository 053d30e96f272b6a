package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes Os 1.0, which has no fields.
 */
final class OsSerializer extends EmptyEventSerializer {
}
