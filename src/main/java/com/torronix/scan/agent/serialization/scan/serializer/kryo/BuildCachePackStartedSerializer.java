package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes BuildCachePackStarted 1.0, which has no fields.
 */
final class BuildCachePackStartedSerializer extends EmptyEventSerializer {
}
