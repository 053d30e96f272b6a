package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes BuildCacheRemoteStoreStarted 2.0, which has no fields.
 */
final class BuildCacheRemoteStoreStarted20Serializer extends EmptyEventSerializer {
}
