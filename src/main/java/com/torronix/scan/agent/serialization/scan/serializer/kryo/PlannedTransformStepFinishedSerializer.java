package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes PlannedTransformStepFinished 1.0, which has no fields.
 */
final class PlannedTransformStepFinishedSerializer extends EmptyEventSerializer {
}
