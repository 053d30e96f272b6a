package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes ProjectEvaluationStarted 1.0, which has no fields.
 */
final class ProjectEvaluationStartedSerializer extends EmptyEventSerializer {
}
