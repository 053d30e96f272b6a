package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes PlannedTask 1.0, which has no fields.
 */
final class PlannedTask10Serializer extends EmptyEventSerializer {
}
