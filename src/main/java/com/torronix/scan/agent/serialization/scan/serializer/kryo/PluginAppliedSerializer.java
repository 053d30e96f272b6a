package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes PluginApplied 1.0, which has no fields.
 */
final class PluginAppliedSerializer extends EmptyEventSerializer {
}
