package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes TestSelectionFinished 1.1, which has no fields.
 */
final class TestSelectionFinished11Serializer extends EmptyEventSerializer {
}
