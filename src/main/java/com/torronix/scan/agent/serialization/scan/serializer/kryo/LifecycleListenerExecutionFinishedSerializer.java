package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes LifecycleListenerExecutionFinished 1.0, which has no fields.
 */
final class LifecycleListenerExecutionFinishedSerializer extends EmptyEventSerializer {
}
