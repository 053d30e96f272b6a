package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes ProjectsLoadedExecutionFinished 1.0, which has no fields.
 */
final class ProjectsLoadedExecutionFinishedSerializer extends EmptyEventSerializer {
}
