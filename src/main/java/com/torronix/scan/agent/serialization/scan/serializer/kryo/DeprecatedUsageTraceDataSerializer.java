package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes DeprecatedUsageTraceData 1.0, which has no fields.
 */
final class DeprecatedUsageTraceDataSerializer extends EmptyEventSerializer {
}
