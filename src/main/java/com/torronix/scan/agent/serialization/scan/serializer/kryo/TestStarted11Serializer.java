package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes TestStarted 1.1, which has no fields.
 */
final class TestStarted11Serializer extends EmptyEventSerializer {
}
