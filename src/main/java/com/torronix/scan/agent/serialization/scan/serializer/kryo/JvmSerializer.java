package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes Jvm 1.0, which has no fields.
 */
final class JvmSerializer extends EmptyEventSerializer {
}
