package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes Locality 1.0, which has no fields.
 */
final class LocalitySerializer extends EmptyEventSerializer {
}
