package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes BuildCacheRemoteLoadStarted 2.0, which has no fields.
 */
final class BuildCacheRemoteLoadStarted20Serializer extends EmptyEventSerializer {
}
