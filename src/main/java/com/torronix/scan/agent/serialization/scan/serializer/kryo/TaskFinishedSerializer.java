package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes TaskFinished 1.0, which has no fields.
 */
final class TaskFinishedSerializer extends EmptyEventSerializer {
}
