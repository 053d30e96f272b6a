package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes TaskStarted 1.5, which has no fields.
 */
final class TaskStarted15Serializer extends EmptyEventSerializer {
}
