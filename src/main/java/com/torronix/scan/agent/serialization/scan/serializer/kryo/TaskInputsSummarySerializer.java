package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes TaskInputsSummary 1.0, which has no fields.
 */
final class TaskInputsSummarySerializer extends EmptyEventSerializer {
}
