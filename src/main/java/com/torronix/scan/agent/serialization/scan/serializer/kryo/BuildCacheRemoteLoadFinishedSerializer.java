package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes BuildCacheRemoteLoadFinished 1.0, which has no fields.
 */
final class BuildCacheRemoteLoadFinishedSerializer extends EmptyEventSerializer {
}
