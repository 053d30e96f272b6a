package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes ProjectsLoadedExecutionStarted 1.0, which has no fields.
 */
final class ProjectsLoadedExecutionStartedSerializer extends EmptyEventSerializer {
}
