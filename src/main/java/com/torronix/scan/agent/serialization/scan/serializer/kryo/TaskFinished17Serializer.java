package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes TaskFinished 1.7, which has no fields.
 */
final class TaskFinished17Serializer extends EmptyEventSerializer {
}
