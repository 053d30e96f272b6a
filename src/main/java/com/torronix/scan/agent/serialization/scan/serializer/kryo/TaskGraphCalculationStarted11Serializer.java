package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes TaskGraphCalculationStarted 1.1, which has no fields.
 */
final class TaskGraphCalculationStarted11Serializer extends EmptyEventSerializer {
}
