package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes BuildFinished 1.0, which has no fields.
 */
final class BuildFinishedSerializer extends EmptyEventSerializer {
}
