package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes SettingsEvaluated 1.0, which has no fields.
 */
final class SettingsEvaluatedSerializer extends EmptyEventSerializer {
}
