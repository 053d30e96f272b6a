package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes TestStarted 1.2, which has no fields.
 */
final class TestStarted12Serializer extends EmptyEventSerializer {
}
