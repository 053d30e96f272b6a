package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes TaskGraphCalculationFinished 1.1, which has no fields.
 */
final class TaskGraphCalculationFinished11Serializer extends EmptyEventSerializer {
}
