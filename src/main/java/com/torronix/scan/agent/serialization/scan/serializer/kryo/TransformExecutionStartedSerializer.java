package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes TransformExecutionStarted 1.0, which has no fields.
 */
final class TransformExecutionStartedSerializer extends EmptyEventSerializer {
}
