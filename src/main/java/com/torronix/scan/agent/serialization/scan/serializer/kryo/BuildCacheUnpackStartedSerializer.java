package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes BuildCacheUnpackStarted 1.0, which has no fields.
 */
final class BuildCacheUnpackStartedSerializer extends EmptyEventSerializer {
}
