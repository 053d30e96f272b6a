package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes ConfigurationCacheLoadFinished 1.0, which has no fields.
 */
final class ConfigurationCacheLoadFinishedSerializer extends EmptyEventSerializer {
}
