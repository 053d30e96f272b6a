package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes BuildCacheRemoteDisabled 1.0, which has no fields.
 */
final class BuildCacheRemoteDisabledSerializer extends EmptyEventSerializer {
}
