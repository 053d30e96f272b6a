package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes JvmArgs 1.0, which has no fields.
 */
final class JvmArgsSerializer extends EmptyEventSerializer {
}
