package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes TaskFinished 1.6, which has no fields.
 */
final class TaskFinished16Serializer extends EmptyEventSerializer {
}
