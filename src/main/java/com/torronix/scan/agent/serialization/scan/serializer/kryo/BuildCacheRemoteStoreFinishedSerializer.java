package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes BuildCacheRemoteStoreFinished 1.0, which has no fields.
 */
final class BuildCacheRemoteStoreFinishedSerializer extends EmptyEventSerializer {
}
