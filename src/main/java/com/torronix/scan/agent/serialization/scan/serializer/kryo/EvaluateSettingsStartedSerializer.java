package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes EvaluateSettingsStarted 1.0, which has no fields.
 */
final class EvaluateSettingsStartedSerializer extends EmptyEventSerializer {
}
