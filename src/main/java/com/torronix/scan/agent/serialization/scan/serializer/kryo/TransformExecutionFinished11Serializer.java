package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes TransformExecutionFinished 1.1, which has no fields.
 */
final class TransformExecutionFinished11Serializer extends EmptyEventSerializer {
}
