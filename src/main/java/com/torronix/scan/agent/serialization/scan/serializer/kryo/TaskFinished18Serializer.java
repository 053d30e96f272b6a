package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes TaskFinished 1.8, which has no fields.
 */
final class TaskFinished18Serializer extends EmptyEventSerializer {
}
