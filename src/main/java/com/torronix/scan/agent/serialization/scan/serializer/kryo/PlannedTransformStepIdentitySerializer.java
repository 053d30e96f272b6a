package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes PlannedTransformStepIdentity 1.0, which has no fields.
 */
final class PlannedTransformStepIdentitySerializer extends EmptyEventSerializer {
}
