package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes ConfigurationResolutionData 1.3, which has no fields.
 */
final class ConfigurationResolutionData13Serializer extends EmptyEventSerializer {
}
