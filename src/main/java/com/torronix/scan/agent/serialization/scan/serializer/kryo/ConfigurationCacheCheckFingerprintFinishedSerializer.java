package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes ConfigurationCacheCheckFingerprintFinished 1.0, which has no fields.
 */
final class ConfigurationCacheCheckFingerprintFinishedSerializer extends EmptyEventSerializer {
}
