package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes ConfigurationResolutionStarted 1.2, which has no fields.
 */
final class ConfigurationResolutionStarted12Serializer extends EmptyEventSerializer {
}
