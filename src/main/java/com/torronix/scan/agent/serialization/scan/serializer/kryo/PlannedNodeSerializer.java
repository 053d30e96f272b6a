package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes PlannedNode 1.0, which has no fields.
 */
final class PlannedNodeSerializer extends EmptyEventSerializer {
}
