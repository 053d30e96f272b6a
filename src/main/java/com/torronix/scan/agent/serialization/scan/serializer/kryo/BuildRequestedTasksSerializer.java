package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes BuildRequestedTasks 1.0, which has no fields.
 */
final class BuildRequestedTasksSerializer extends EmptyEventSerializer {
}
