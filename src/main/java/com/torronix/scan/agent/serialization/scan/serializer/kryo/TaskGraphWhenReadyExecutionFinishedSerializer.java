package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes TaskGraphWhenReadyExecutionFinished 1.0, which has no fields.
 */
final class TaskGraphWhenReadyExecutionFinishedSerializer extends EmptyEventSerializer {
}
