package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes BuildCacheUnpackStarted 2.0, which has no fields.
 */
final class BuildCacheUnpackStarted20Serializer extends EmptyEventSerializer {
}
