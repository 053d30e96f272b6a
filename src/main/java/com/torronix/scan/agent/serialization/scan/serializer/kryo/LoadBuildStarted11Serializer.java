package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes LoadBuildStarted 1.1, which has no fields.
 */
final class LoadBuildStarted11Serializer extends EmptyEventSerializer {
}
