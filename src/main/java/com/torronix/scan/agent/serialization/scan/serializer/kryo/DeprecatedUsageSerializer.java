package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes DeprecatedUsage 1.0, which has no fields.
 */
final class DeprecatedUsageSerializer extends EmptyEventSerializer {
}
