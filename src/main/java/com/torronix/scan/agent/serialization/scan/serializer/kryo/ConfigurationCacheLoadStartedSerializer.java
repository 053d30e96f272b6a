package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes ConfigurationCacheLoadStarted 1.0, which has no fields.
 */
final class ConfigurationCacheLoadStartedSerializer extends EmptyEventSerializer {
}
