package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes BuildCacheLocalLoadFinished 1.0, which has no fields.
 */
final class BuildCacheLocalLoadFinishedSerializer extends EmptyEventSerializer {
}
