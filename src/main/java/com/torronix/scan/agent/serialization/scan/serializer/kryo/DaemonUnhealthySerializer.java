package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes DaemonUnhealthy 1.0, which has no fields.
 */
final class DaemonUnhealthySerializer extends EmptyEventSerializer {
}
