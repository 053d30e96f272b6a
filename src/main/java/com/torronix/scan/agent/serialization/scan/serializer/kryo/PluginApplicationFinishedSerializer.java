package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes PluginApplicationFinished 1.0, which has no fields.
 */
final class PluginApplicationFinishedSerializer extends EmptyEventSerializer {
}
