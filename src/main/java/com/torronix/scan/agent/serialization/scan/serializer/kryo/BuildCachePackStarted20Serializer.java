package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes BuildCachePackStarted 2.0, which has no fields.
 */
final class BuildCachePackStarted20Serializer extends EmptyEventSerializer {
}
