package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes TaskFinished 1.4, which has no fields.
 */
final class TaskFinished14Serializer extends EmptyEventSerializer {
}
