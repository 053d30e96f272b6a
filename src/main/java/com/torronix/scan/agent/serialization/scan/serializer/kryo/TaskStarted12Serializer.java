package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes TaskStarted 1.2, which has no fields.
 */
final class TaskStarted12Serializer extends EmptyEventSerializer {
}
