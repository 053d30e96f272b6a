package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes AndroidPluginApplied 1.0, which has no fields.
 */
final class AndroidPluginAppliedSerializer extends EmptyEventSerializer {
}
