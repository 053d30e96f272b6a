package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes ScriptCompilationStarted 1.0, which has no fields.
 */
final class ScriptCompilationStartedSerializer extends EmptyEventSerializer {
}
