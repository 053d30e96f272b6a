package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes TestOutputFileTransferBatchFinished 1.0, which has no fields.
 */
final class TestOutputFileTransferBatchFinishedSerializer extends EmptyEventSerializer {
}
