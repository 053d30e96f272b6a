package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes BuildCacheRemoteLoadStarted 1.0, which has no fields.
 */
final class BuildCacheRemoteLoadStartedSerializer extends EmptyEventSerializer {
}
