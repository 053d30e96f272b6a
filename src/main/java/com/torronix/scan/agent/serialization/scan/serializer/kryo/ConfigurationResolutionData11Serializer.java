package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes ConfigurationResolutionData 1.1, which has no fields.
 */
final class ConfigurationResolutionData11Serializer extends EmptyEventSerializer {
}
