package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes TaskRealizationStarted 1.0, which has no fields.
 */
final class TaskRealizationStartedSerializer extends EmptyEventSerializer {
}
