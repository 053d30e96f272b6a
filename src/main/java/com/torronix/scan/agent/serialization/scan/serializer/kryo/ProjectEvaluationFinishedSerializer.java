package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes ProjectEvaluationFinished 1.0, which has no fields.
 */
final class ProjectEvaluationFinishedSerializer extends EmptyEventSerializer {
}
