package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes GradleLoaded 1.0, which has no fields.
 */
final class GradleLoadedSerializer extends EmptyEventSerializer {
}
