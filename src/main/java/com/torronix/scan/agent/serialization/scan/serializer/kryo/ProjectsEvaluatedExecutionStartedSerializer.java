package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes ProjectsEvaluatedExecutionStarted 1.0, which has no fields.
 */
final class ProjectsEvaluatedExecutionStartedSerializer extends EmptyEventSerializer {
}
