package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes TransformExecutionInputsSnapshottingStarted 1.0, which has no fields.
 */
final class TransformExecutionInputsSnapshottingStartedSerializer extends EmptyEventSerializer {
}
