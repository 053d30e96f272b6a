package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes TaskRegistrationSummary 1.0, which has no fields.
 */
final class TaskRegistrationSummarySerializer extends EmptyEventSerializer {
}
