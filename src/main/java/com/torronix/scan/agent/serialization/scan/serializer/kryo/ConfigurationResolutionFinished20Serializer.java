package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes ConfigurationResolutionFinished 2.0, which has no fields.
 */
final class ConfigurationResolutionFinished20Serializer extends EmptyEventSerializer {
}
