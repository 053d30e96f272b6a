package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes UserCaptureSettings 1.1, which has no fields.
 */
final class UserCaptureSettings11Serializer extends EmptyEventSerializer {
}
