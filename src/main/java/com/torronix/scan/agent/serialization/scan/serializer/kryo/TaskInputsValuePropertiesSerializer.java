package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes TaskInputsValueProperties 1.0, which has no fields.
 */
final class TaskInputsValuePropertiesSerializer extends EmptyEventSerializer {
}
