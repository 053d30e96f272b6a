package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes TestFinished 1.0, which has no fields.
 */
final class TestFinishedSerializer extends EmptyEventSerializer {
}
