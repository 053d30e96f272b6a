package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes BuildSrcBuildFinished 1.0, which has no fields.
 */
final class BuildSrcBuildFinishedSerializer extends EmptyEventSerializer {
}
