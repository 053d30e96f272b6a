package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes TaskInputsPropertyNames 1.0, which has no fields.
 */
final class TaskInputsPropertyNamesSerializer extends EmptyEventSerializer {
}
