package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes TaskFinished 1.5, which has no fields.
 */
final class TaskFinished15Serializer extends EmptyEventSerializer {
}
