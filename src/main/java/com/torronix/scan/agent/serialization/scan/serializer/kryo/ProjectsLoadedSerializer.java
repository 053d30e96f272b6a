package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes ProjectsLoaded 1.0, which has no fields.
 */
final class ProjectsLoadedSerializer extends EmptyEventSerializer {
}
