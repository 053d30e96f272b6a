package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes ConfigurationCacheStoreFinished 1.0, which has no fields.
 */
final class ConfigurationCacheStoreFinishedSerializer extends EmptyEventSerializer {
}
