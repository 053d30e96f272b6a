package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes ExceptionData 1.1, which has no fields.
 */
final class ExceptionData11Serializer extends EmptyEventSerializer {
}
