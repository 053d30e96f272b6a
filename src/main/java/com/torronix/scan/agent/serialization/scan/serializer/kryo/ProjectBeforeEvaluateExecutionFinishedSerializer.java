package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes ProjectBeforeEvaluateExecutionFinished 1.0, which has no fields.
 */
final class ProjectBeforeEvaluateExecutionFinishedSerializer extends EmptyEventSerializer {
}
