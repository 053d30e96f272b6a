package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes TaskActionFinished 1.0, which has no fields.
 */
final class TaskActionFinishedSerializer extends EmptyEventSerializer {
}
