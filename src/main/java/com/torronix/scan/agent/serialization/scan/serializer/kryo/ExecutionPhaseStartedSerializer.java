package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes ExecutionPhaseStarted 1.0, which has no fields.
 */
final class ExecutionPhaseStartedSerializer extends EmptyEventSerializer {
}
