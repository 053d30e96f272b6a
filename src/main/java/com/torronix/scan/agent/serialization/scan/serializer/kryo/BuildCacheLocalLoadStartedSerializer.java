package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes BuildCacheLocalLoadStarted 1.0, which has no fields.
 */
final class BuildCacheLocalLoadStartedSerializer extends EmptyEventSerializer {
}
