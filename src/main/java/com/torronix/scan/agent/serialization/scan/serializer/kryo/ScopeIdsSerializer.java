package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes ScopeIds 1.0, which has no fields.
 */
final class ScopeIdsSerializer extends EmptyEventSerializer {
}
