package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes TaskRegistrationFinished 1.0, which has no fields.
 */
final class TaskRegistrationFinishedSerializer extends EmptyEventSerializer {
}
