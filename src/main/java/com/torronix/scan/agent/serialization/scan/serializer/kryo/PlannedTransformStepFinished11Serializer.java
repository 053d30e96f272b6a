package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes PlannedTransformStepFinished 1.1, which has no fields.
 */
final class PlannedTransformStepFinished11Serializer extends EmptyEventSerializer {
}
