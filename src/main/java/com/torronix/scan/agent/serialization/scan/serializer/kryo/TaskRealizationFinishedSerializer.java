package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes TaskRealizationFinished 1.0, which has no fields.
 */
final class TaskRealizationFinishedSerializer extends EmptyEventSerializer {
}
