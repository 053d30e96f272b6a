package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes ProjectsEvaluated 1.0, which has no fields.
 */
final class ProjectsEvaluatedSerializer extends EmptyEventSerializer {
}
