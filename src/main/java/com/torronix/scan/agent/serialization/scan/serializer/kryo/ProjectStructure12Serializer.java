package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes ProjectStructure 1.2, which has no fields.
 */
final class ProjectStructure12Serializer extends EmptyEventSerializer {
}
