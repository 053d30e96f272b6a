package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes BuildCacheUnpackFinished 1.1, which has no fields.
 */
final class BuildCacheUnpackFinished11Serializer extends EmptyEventSerializer {
}
