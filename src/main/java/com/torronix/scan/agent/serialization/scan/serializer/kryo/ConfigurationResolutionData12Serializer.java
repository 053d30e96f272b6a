package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes ConfigurationResolutionData 1.2, which has no fields.
 */
final class ConfigurationResolutionData12Serializer extends EmptyEventSerializer {
}
