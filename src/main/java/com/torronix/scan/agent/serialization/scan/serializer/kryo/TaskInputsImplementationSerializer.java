package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes TaskInputsImplementation 1.0, which has no fields.
 */
final class TaskInputsImplementationSerializer extends EmptyEventSerializer {
}
