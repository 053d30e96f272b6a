package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes TaskInputsSnapshottingStarted 1.0, which has no fields.
 */
final class TaskInputsSnapshottingStartedSerializer extends EmptyEventSerializer {
}
