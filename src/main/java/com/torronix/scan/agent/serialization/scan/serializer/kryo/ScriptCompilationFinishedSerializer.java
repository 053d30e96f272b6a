package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes ScriptCompilationFinished 1.0, which has no fields.
 */
final class ScriptCompilationFinishedSerializer extends EmptyEventSerializer {
}
