package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes TaskActionStarted 1.0, which has no fields.
 */
final class TaskActionStartedSerializer extends EmptyEventSerializer {
}
