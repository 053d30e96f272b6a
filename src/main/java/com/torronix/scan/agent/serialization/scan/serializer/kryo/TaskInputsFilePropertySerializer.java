package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes TaskInputsFileProperty 1.0, which has no fields.
 */
final class TaskInputsFilePropertySerializer extends EmptyEventSerializer {
}
