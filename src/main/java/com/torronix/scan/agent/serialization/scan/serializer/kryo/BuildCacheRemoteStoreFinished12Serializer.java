package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes BuildCacheRemoteStoreFinished 1.2, which has no fields.
 */
final class BuildCacheRemoteStoreFinished12Serializer extends EmptyEventSerializer {
}
