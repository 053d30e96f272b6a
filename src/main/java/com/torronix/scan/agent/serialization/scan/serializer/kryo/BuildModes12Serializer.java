package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes BuildModes 1.2, which has no fields.
 */
final class BuildModes12Serializer extends EmptyEventSerializer {
}
