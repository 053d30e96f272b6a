package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes BuildStarted 1.0, which has no fields.
 */
final class BuildStartedSerializer extends EmptyEventSerializer {
}
