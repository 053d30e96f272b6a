package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes OutputStyledTextEvent 1.1, which has no fields.
 */
final class OutputStyledTextEvent11Serializer extends EmptyEventSerializer {
}
