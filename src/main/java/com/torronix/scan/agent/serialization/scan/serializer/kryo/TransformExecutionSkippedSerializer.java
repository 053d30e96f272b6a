package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes TransformExecutionSkipped 1.0, which has no fields.
 */
final class TransformExecutionSkippedSerializer extends EmptyEventSerializer {
}
