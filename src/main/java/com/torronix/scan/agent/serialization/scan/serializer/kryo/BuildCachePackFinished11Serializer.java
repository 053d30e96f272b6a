package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes BuildCachePackFinished 1.1, which has no fields.
 */
final class BuildCachePackFinished11Serializer extends EmptyEventSerializer {
}
