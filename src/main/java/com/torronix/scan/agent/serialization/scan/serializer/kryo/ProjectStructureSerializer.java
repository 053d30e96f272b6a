package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes ProjectStructure 1.0, which has no fields.
 */
final class ProjectStructureSerializer extends EmptyEventSerializer {
}
