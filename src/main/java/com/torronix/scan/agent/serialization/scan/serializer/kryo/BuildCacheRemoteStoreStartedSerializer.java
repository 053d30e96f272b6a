package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes BuildCacheRemoteStoreStarted 1.0, which has no fields.
 */
final class BuildCacheRemoteStoreStartedSerializer extends EmptyEventSerializer {
}
