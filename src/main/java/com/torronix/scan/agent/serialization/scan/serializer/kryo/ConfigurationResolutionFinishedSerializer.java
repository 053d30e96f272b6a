package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes ConfigurationResolutionFinished 1.0, which has no fields.
 */
final class ConfigurationResolutionFinishedSerializer extends EmptyEventSerializer {
}
