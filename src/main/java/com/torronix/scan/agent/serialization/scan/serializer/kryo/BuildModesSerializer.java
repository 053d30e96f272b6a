package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes BuildModes 1.0, which has no fields.
 */
final class BuildModesSerializer extends EmptyEventSerializer {
}
