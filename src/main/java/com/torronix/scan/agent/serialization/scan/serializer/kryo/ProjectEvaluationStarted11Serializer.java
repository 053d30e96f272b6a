package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes ProjectEvaluationStarted 1.1, which has no fields.
 */
final class ProjectEvaluationStarted11Serializer extends EmptyEventSerializer {
}
