package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes TestSelectionStarted 1.1, which has no fields.
 */
final class PtsTaskSelectionStarted11Serializer extends EmptyEventSerializer {
}
