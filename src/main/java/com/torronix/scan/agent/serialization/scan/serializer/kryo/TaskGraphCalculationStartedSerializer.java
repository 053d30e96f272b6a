package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes TaskGraphCalculationStarted 1.0, which has no fields.
 */
final class TaskGraphCalculationStartedSerializer extends EmptyEventSerializer {
}
