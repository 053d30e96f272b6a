package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes BuildSrcBuildStarted 1.0, which has no fields.
 */
final class BuildSrcBuildStartedSerializer extends EmptyEventSerializer {
}
