package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes TestInputFileTransferBatchStarted 1.0, which has no fields.
 */
final class TestInputFileTransferBatchStartedSerializer extends EmptyEventSerializer {
}
