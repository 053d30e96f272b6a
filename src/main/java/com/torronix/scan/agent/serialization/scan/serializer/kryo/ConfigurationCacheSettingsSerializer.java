package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes ConfigurationCacheSettings 1.0, which has no fields.
 */
final class ConfigurationCacheSettingsSerializer extends EmptyEventSerializer {
}
