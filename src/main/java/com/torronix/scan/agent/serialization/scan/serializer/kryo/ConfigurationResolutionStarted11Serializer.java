package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes ConfigurationResolutionStarted 1.1, which has no fields.
 */
final class ConfigurationResolutionStarted11Serializer extends EmptyEventSerializer {
}
