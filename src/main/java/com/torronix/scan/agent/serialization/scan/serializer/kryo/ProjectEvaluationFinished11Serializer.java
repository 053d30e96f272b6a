package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes ProjectEvaluationFinished 1.1, which has no fields.
 */
final class ProjectEvaluationFinished11Serializer extends EmptyEventSerializer {
}
