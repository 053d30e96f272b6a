package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes TaskInputsSnapshottingFinished 1.0, which has no fields.
 */
final class TaskInputsSnapshottingFinishedSerializer extends EmptyEventSerializer {
}
