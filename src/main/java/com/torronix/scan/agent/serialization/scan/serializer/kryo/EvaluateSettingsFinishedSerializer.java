package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes EvaluateSettingsFinished 1.0, which has no fields.
 */
final class EvaluateSettingsFinishedSerializer extends EmptyEventSerializer {
}
