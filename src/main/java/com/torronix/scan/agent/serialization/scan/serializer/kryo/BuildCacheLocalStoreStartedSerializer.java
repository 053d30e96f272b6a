package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes BuildCacheLocalStoreStarted 1.0, which has no fields.
 */
final class BuildCacheLocalStoreStartedSerializer extends EmptyEventSerializer {
}
