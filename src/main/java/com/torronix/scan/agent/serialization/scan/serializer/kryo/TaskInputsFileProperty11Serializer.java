package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes TaskInputsFileProperty 1.1, which has no fields.
 */
final class TaskInputsFileProperty11Serializer extends EmptyEventSerializer {
}
