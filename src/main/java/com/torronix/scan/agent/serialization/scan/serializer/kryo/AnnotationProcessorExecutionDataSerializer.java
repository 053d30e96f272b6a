package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes AnnotationProcessorExecutionData 1.0, which has no fields.
 */
final class AnnotationProcessorExecutionDataSerializer extends EmptyEventSerializer {
}
