package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes TaskRegistrationStarted 1.0, which has no fields.
 */
final class TaskRegistrationStartedSerializer extends EmptyEventSerializer {
}
