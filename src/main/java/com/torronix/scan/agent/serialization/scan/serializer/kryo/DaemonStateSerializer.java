package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes DaemonState 1.0, which has no fields.
 */
final class DaemonStateSerializer extends EmptyEventSerializer {
}
