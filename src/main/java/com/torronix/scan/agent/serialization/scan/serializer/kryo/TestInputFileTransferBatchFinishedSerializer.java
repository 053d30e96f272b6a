package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes TestInputFileTransferBatchFinished 1.0, which has no fields.
 */
final class TestInputFileTransferBatchFinishedSerializer extends EmptyEventSerializer {
}
