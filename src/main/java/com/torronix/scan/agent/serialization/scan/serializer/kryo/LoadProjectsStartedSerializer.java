package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes LoadProjectsStarted 1.0, which has no fields.
 */
final class LoadProjectsStartedSerializer extends EmptyEventSerializer {
}
