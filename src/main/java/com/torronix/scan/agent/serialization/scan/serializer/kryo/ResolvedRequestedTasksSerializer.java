package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes ResolvedRequestedTasks 1.0, which has no fields.
 */
final class ResolvedRequestedTasksSerializer extends EmptyEventSerializer {
}
