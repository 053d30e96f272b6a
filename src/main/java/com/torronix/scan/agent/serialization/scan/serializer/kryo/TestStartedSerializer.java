package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes TestStarted 1.0, which has no fields.
 */
final class TestStartedSerializer extends EmptyEventSerializer {
}
