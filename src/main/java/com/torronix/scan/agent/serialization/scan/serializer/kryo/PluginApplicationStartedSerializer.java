package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes PluginApplicationStarted 1.0, which has no fields.
 */
final class PluginApplicationStartedSerializer extends EmptyEventSerializer {
}
