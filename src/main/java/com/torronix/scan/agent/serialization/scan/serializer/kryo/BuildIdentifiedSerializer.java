package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes BuildIdentified 1.0, which has no fields.
 */
final class BuildIdentifiedSerializer extends EmptyEventSerializer {
}
