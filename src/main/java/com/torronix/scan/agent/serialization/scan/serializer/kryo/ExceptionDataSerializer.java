package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes ExceptionData 1.0, which has no fields.
 */
final class ExceptionDataSerializer extends EmptyEventSerializer {
}
