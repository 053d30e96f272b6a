package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes ConfigurationResolutionFinished 3.0, which has no fields.
 */
final class ConfigurationResolutionFinished30Serializer extends EmptyEventSerializer {
}
