package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes TransformExecutionFinished 1.0, which has no fields.
 */
final class TransformExecutionFinishedSerializer extends EmptyEventSerializer {
}
