package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes TestOutputFileTransferBatchStarted 1.0, which has no fields.
 */
final class TestOutputFileTransferBatchStartedSerializer extends EmptyEventSerializer {
}
