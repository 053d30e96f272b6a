package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes NotSelectedTestDurationEstimate 1.0, which has no fields.
 */
final class PtsNotSelectedTestDurationEstimateSerializer extends EmptyEventSerializer {
}
