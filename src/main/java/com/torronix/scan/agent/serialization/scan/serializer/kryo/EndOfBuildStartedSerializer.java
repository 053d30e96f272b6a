package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes EndOfBuildStarted 1.0, which has no fields.
 */
final class EndOfBuildStartedSerializer extends EmptyEventSerializer {
}
