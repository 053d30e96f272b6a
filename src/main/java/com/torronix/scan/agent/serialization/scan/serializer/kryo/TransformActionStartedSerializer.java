package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes TransformActionStarted 1.0, which has no fields.
 */
final class TransformActionStartedSerializer extends EmptyEventSerializer {
}
