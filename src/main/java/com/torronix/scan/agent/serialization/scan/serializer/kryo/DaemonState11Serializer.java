package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes DaemonState 1.1, which has no fields.
 */
final class DaemonState11Serializer extends EmptyEventSerializer {
}
