package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes BuildCacheConfiguration 1.1, which has no fields.
 */
final class BuildCacheConfiguration11Serializer extends EmptyEventSerializer {
}
