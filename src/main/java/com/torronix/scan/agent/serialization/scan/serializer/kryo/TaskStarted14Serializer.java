package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes TaskStarted 1.4, which has no fields.
 */
final class TaskStarted14Serializer extends EmptyEventSerializer {
}
