package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes LoadBuildFinished 1.0, which has no fields.
 */
final class LoadBuildFinishedSerializer extends EmptyEventSerializer {
}
