package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes ProjectBeforeEvaluateExecutionStarted 1.0, which has no fields.
 */
final class ProjectBeforeEvaluateExecutionStartedSerializer extends EmptyEventSerializer {
}
