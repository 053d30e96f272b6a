package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes BuildCacheLocalStoreFinished 1.0, which has no fields.
 */
final class BuildCacheLocalStoreFinishedSerializer extends EmptyEventSerializer {
}
