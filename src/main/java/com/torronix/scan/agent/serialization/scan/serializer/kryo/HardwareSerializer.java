package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes Hardware 1.0, which has no fields.
 */
final class HardwareSerializer extends EmptyEventSerializer {
}
