package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes ConfigurationCacheStoreFinished 1.1, which has no fields.
 */
final class ConfigurationCacheStoreFinished11Serializer extends EmptyEventSerializer {
}
