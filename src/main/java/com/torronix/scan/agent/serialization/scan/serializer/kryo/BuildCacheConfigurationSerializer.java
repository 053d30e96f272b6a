package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes BuildCacheConfiguration 1.0, which has no fields.
 */
final class BuildCacheConfigurationSerializer extends EmptyEventSerializer {
}
