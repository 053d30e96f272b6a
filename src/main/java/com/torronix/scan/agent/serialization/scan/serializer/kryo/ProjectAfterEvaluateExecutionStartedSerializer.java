package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes ProjectAfterEvaluateExecutionStarted 1.0, which has no fields.
 */
final class ProjectAfterEvaluateExecutionStartedSerializer extends EmptyEventSerializer {
}
