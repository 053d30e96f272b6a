package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes TaskStarted 1.0, which has no fields.
 */
final class TaskStartedSerializer extends EmptyEventSerializer {
}
