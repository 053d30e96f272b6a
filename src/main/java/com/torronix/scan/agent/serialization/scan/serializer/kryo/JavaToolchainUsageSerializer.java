package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes JavaToolchainUsage 1.0, which has no fields.
 */
final class JavaToolchainUsageSerializer extends EmptyEventSerializer {
}
