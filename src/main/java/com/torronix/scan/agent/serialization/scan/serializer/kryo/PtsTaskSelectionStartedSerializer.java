package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes TestSelectionStarted 1.0, which has no fields.
 */
final class PtsTaskSelectionStartedSerializer extends EmptyEventSerializer {
}
