package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes TransformActionFinished 1.0, which has no fields.
 */
final class TransformActionFinishedSerializer extends EmptyEventSerializer {
}
