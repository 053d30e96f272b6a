package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes TestSelectionFinished 1.0, which has no fields.
 */
final class PtsTaskSelectionFinishedSerializer extends EmptyEventSerializer {
}
