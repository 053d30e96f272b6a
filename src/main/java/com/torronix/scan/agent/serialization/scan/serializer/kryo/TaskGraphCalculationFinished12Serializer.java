package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes TaskGraphCalculationFinished 1.2, which has no fields.
 */
final class TaskGraphCalculationFinished12Serializer extends EmptyEventSerializer {
}
