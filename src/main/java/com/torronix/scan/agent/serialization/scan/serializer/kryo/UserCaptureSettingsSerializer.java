package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes UserCaptureSettings 1.0, which has no fields.
 */
final class UserCaptureSettingsSerializer extends EmptyEventSerializer {
}
