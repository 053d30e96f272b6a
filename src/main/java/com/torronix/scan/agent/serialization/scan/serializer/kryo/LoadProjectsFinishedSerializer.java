package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes LoadProjectsFinished 1.0, which has no fields.
 */
final class LoadProjectsFinishedSerializer extends EmptyEventSerializer {
}
