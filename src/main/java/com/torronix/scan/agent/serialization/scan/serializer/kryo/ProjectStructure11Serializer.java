package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes ProjectStructure 1.1, which has no fields.
 */
final class ProjectStructure11Serializer extends EmptyEventSerializer {
}
