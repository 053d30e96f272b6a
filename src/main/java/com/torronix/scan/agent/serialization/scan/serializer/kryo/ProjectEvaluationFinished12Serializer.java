package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes ProjectEvaluationFinished 1.2, which has no fields.
 */
final class ProjectEvaluationFinished12Serializer extends EmptyEventSerializer {
}
