package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes ConfigurationCacheStoreStarted 1.0, which has no fields.
 */
final class ConfigurationCacheStoreStartedSerializer extends EmptyEventSerializer {
}
