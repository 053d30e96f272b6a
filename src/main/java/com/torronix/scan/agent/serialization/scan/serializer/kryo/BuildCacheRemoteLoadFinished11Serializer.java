package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes BuildCacheRemoteLoadFinished 1.1, which has no fields.
 */
final class BuildCacheRemoteLoadFinished11Serializer extends EmptyEventSerializer {
}
