package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes PlannedTransformStepStarted 1.0, which has no fields.
 */
final class PlannedTransformStepStartedSerializer extends EmptyEventSerializer {
}
