package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes ConfigurationResolutionStarted 1.0, which has no fields.
 */
final class ConfigurationResolutionStartedSerializer extends EmptyEventSerializer {
}
