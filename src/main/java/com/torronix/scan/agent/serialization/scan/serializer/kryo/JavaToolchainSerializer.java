package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes JavaToolchain 1.0, which has no fields.
 */
final class JavaToolchainSerializer extends EmptyEventSerializer {
}
