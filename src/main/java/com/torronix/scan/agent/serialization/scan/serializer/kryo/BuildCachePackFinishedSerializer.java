package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes BuildCachePackFinished 1.0, which has no fields.
 */
final class BuildCachePackFinishedSerializer extends EmptyEventSerializer {
}
