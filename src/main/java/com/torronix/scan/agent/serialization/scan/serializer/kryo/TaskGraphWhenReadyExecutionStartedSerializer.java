package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes TaskGraphWhenReadyExecutionStarted 1.0, which has no fields.
 */
final class TaskGraphWhenReadyExecutionStartedSerializer extends EmptyEventSerializer {
}
