package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes BuildCacheRemoteStoreFinished 1.1, which has no fields.
 */
final class BuildCacheRemoteStoreFinished11Serializer extends EmptyEventSerializer {
}
