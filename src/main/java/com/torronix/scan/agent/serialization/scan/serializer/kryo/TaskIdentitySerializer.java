package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes TaskIdentity 1.0, which has no fields.
 */
final class TaskIdentitySerializer extends EmptyEventSerializer {
}
