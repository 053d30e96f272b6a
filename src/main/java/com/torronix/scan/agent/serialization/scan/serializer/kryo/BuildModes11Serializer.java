package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes BuildModes 1.1, which has no fields.
 */
final class BuildModes11Serializer extends EmptyEventSerializer {
}
