package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes ProjectsEvaluatedExecutionFinished 1.0, which has no fields.
 */
final class ProjectsEvaluatedExecutionFinishedSerializer extends EmptyEventSerializer {
}
