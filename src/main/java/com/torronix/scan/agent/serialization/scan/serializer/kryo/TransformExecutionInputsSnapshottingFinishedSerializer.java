package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes TransformExecutionInputsSnapshottingFinished 1.0, which has no fields.
 */
final class TransformExecutionInputsSnapshottingFinishedSerializer extends EmptyEventSerializer {
}
