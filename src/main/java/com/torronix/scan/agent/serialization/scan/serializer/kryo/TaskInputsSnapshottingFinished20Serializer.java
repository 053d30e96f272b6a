package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes TaskInputsSnapshottingFinished 2.0, which has no fields.
 */
final class TaskInputsSnapshottingFinished20Serializer extends EmptyEventSerializer {
}
