package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes TaskGraphCalculationFinished 1.0, which has no fields.
 */
final class TaskGraphCalculationFinishedSerializer extends EmptyEventSerializer {
}
