package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes TaskFinished 1.2, which has no fields.
 */
final class TaskFinished12Serializer extends EmptyEventSerializer {
}
