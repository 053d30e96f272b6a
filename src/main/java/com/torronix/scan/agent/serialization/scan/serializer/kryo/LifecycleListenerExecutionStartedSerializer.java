package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes LifecycleListenerExecutionStarted 1.0, which has no fields.
 */
final class LifecycleListenerExecutionStartedSerializer extends EmptyEventSerializer {
}
