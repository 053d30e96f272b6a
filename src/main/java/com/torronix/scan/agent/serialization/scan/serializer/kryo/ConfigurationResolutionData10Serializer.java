package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes ConfigurationResolutionData 1.0, which has no fields.
 */
final class ConfigurationResolutionData10Serializer extends EmptyEventSerializer {
}
