package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes AnnotationProcessor 1.0, which has no fields.
 */
final class AnnotationProcessorSerializer extends EmptyEventSerializer {
}
