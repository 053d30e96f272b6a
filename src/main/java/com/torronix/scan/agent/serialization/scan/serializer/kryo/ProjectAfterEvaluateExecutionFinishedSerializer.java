package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes ProjectAfterEvaluateExecutionFinished 1.0, which has no fields.
 */
final class ProjectAfterEvaluateExecutionFinishedSerializer extends EmptyEventSerializer {
}
