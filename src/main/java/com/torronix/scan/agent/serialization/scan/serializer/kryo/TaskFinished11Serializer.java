package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes TaskFinished 1.1, which has no fields.
 */
final class TaskFinished11Serializer extends EmptyEventSerializer {
}
