package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes TaskStarted 1.1, which has no fields.
 */
final class TaskStarted11Serializer extends EmptyEventSerializer {
}
