package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes TaskStarted 1.3, which has no fields.
 */
final class TaskStarted13Serializer extends EmptyEventSerializer {
}
