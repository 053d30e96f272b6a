package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes TaskInputsFilePropertyRoot 1.0, which has no fields.
 */
final class TaskInputsFilePropertyRootSerializer extends EmptyEventSerializer {
}
