package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes TransformExecutionRequest 1.0, which has no fields.
 */
final class TransformExecutionRequestSerializer extends EmptyEventSerializer {
}
