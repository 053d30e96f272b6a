package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes LoadBuildStarted 1.0, which has no fields.
 */
final class LoadBuildStartedSerializer extends EmptyEventSerializer {
}
