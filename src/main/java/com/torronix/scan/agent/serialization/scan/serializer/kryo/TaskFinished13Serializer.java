package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes TaskFinished 1.3, which has no fields.
 */
final class TaskFinished13Serializer extends EmptyEventSerializer {
}
