package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes BuildCacheUnpackFinished 1.0, which has no fields.
 */
final class BuildCacheUnpackFinishedSerializer extends EmptyEventSerializer {
}
