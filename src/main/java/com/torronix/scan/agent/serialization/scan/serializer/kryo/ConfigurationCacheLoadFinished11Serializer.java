package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes ConfigurationCacheLoadFinished 1.1, which has no fields.
 */
final class ConfigurationCacheLoadFinished11Serializer extends EmptyEventSerializer {
}
