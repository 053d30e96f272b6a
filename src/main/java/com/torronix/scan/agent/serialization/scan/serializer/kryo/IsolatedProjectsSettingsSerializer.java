package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes IsolatedProjectsSettings 1.0, which has no fields.
 */
final class IsolatedProjectsSettingsSerializer extends EmptyEventSerializer {
}
